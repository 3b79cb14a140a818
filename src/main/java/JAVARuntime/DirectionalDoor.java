/*
 * Script-side wrapper around the engine's prototyping DirectionalDoor component. Constructing it
 * links both directions: the base Component receives the engine object, this wrapper keeps a typed
 * reference to it, and the engine object is told its runtime wrapper through setRuntime. The lock,
 * unlock, open and close calls pass straight to that engine object.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@SuppressWarnings("unused")
@ClassCategory(cat = "Prototyping")
public class DirectionalDoor extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor component;

    @IgnoreAutoComplete
    public DirectionalDoor(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component so the engine side can reach its
        // script-facing object.
        component.setRuntime(this);
    }

    /**
     * Creates a fresh engine door and goes through the wrapping constructor so the same linking
     * happens.
     */
    public DirectionalDoor() {
        this(new com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor());
    }

    @MethodArgs(args = {""})
    public void lock() {
        component.lock();
    }

    @MethodArgs(args = {""})
    public void unlock() {
        component.unlock();
    }

    @MethodArgs(args = {""})
    public void open() {
        component.open();
    }

    @MethodArgs(args = {""})
    public void close() {
        component.close();
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component a, Component b) {
        // Delegates to the base comparison, passing DirectionalDoor.class as the class both
        // components are matched against.
        return super.componentClassMatch(a, b, DirectionalDoor.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
