/*
 * Ties a script to an engine component in one of two ways: engine-backed wrappers pass their
 * component up, and a script's no-argument constructor builds a JavaComponent around itself. The
 * engine component is fixed at construction and read back through getEngineComponent, while start
 * and update are empty hooks for scripts to override.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.evterio.hotelofslendrina.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;

/**
 * Base of every script and the script-side face of an engine component. The engine components
 * hand themselves in through Component(component); a script extending this class gets an engine
 * component of its own that the engine runs each frame, calling start once and then update.
 */
@ClassCategory(cat = "Components")
public class Component {

    @IgnoreAutoComplete
    private final com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component engineComponent;

    /**
     * For scripts: the engine side is a JavaComponent that runs this script's hooks.
     */
    public Component() {
        // Runs in the superclass constructor, before any subclass field initializer, so
        // JavaComponent.of receives the script before the script's own fields are set.
        engineComponent = JavaComponent.of(this);
    }

    @IgnoreAutoComplete
    public Component(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component) {
        engineComponent = component;
    }

    /**
     * Runs on the engine thread in the first frame the script is enabled.
     */
    public void start() {
    }

    /**
     * Runs on the engine thread in every later frame while the script is enabled.
     */
    public void update() {
    }

    /**
     * Whether both components are of this component's class.
     */
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component first, Component second) {
        // Uses the runtime class of this object: for a script class Enemy, two Enemy instances
        // match, while an Enemy paired with a Camera wrapper does not.
        return componentClassMatch(first, second, getClass());
    }

    @IgnoreAutoComplete
    public boolean componentClassMatch(Component first, Component second, Class type) {
        // A null on either side gives false; instances of subclasses of type also count as
        // matches.
        return first != null && second != null && type.isInstance(first) && type.isInstance(second);
    }

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return engineComponent;
    }

    /**
     * A new field holds no component.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Component.class, null);
    }
}
