/*
 * Two-component vector for scripts, backed by an engine Vector2. Every public constructor builds
 * an engine vector and wraps it. The inspector entry pairs a factory for new fields with a Store
 * that keeps the value in the shared three-component vector variable.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

@ClassCategory(cat = "Math")
public class Vector2 {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2 instance;

    /**
     * Wraps the given engine vector directly, so a change made through either side shows in both.
     */
    @IgnoreAutoComplete
    public Vector2(com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2 instance) {
        this.instance = instance;
    }

    public Vector2() {
        this(new com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2());
    }

    public Vector2(float value) {
        this(new com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2(value));
    }

    public Vector2(float x, float y) {
        this(new com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2(x, y));
    }

    /**
     * A new vector with the same values, backed by its own engine vector.
     */
    public Vector2 copy() {
        return new Vector2(instance.getX(), instance.getY());
    }

    /**
     * A new field is (0, 0); values are saved as they are.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Vector2.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                return new Vector2();
            }
        }, new InspectorEntries.Store() {
            @Override
            public com.evterio.hotelofslendrina.Engines.Utils.Variable save(Object value) {
                Vector2 vector = (Vector2) value;
                // z is written as 0 and ignored on restore; for example (2, 5) is saved as (2, 5,
                // 0).
                return InspectorEntries.vector(vector.instance.getX(), vector.instance.getY(), 0);
            }

            @Override
            public Object restore(com.evterio.hotelofslendrina.Engines.Utils.Variable variable) {
                // Reads vector3_value, the slot save fills, and drops z; the result is a new
                // engine vector that does not share the variable's.
                return new Vector2(variable.vector3_value.getX(), variable.vector3_value.getY());
            }
        });
    }
}
