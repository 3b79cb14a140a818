/*
 * Three-component vector for scripts, backed by an engine Vector3 and read through getX, getY and
 * getZ. The inspector entry's Store saves all three components into the shared vector variable and
 * restores them into a new vector.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

@ClassCategory(cat = "Math")
public class Vector3 {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3 instance;

    @IgnoreAutoComplete
    public Vector3(com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3 instance) {
        // Wraps the given engine vector directly, so a change made through either side shows in
        // both.
        this.instance = instance;
    }

    public Vector3(float x, float y, float z) {
        this(new com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3(x, y, z));
    }

    public float getX() {
        return instance.getX();
    }

    public float getY() {
        return instance.getY();
    }

    public float getZ() {
        return instance.getZ();
    }

    /**
     * A new field is (0, 0, 0); values are saved as they are.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Vector3.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                return new Vector3(0, 0, 0);
            }
        }, new InspectorEntries.Store() {
            @Override
            public com.evterio.hotelofslendrina.Engines.Utils.Variable save(Object value) {
                Vector3 vector = (Vector3) value;
                // All three components are kept, unlike Vector2, which writes z as 0.
                return InspectorEntries.vector(vector.getX(), vector.getY(), vector.getZ());
            }

            @Override
            public Object restore(com.evterio.hotelofslendrina.Engines.Utils.Variable variable) {
                // Builds a new engine vector, so the restored value shares nothing with the stored
                // variable.
                return new Vector3(variable.vector3_value.getX(), variable.vector3_value.getY(), variable.vector3_value.getZ());
            }
        });
    }
}
