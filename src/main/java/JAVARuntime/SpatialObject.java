/*
 * Script handle for a GameObject, built from the engine object and read back through instance. The
 * inspector entry passes no factory, so fields of this type start empty.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.lang.ref.WeakReference;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * The script-side face of a GameObject. It holds the object weakly, so a script keeping it does
 * not keep a destroyed object alive.
 */
@ClassCategory(cat = "Objects")
public class SpatialObject {

    @IgnoreAutoComplete
    public final WeakReference<GameObject> instance;

    @IgnoreAutoComplete
    public SpatialObject(GameObject gameObject) {
        // Only the reference is weak: instance.get() returns null once the GameObject has been
        // collected, so every use must check it.
        this.instance = new WeakReference<>(gameObject);
    }

    /**
     * A new field holds no object.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(SpatialObject.class, null);
    }
}
