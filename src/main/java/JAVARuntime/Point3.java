/*
 * Keeps three ints inside an engine Vector3 and casts back to int on every read. The inspector
 * entry saves the three values into a vector variable and restores them through set.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * Three integers, e.g. the vertex indices of a triangle, kept in an engine vector.
 */
@ClassCategory(cat = "Math")
public class Point3 {

    /**
     * The reference is final, but the field is public, so outside code can still write fractional
     * values into the vector, and the getters then truncate them.
     */
    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3 vector = new com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3();

    public Point3() {
    }

    public int getX() {
        // The cast drops any fraction toward zero, so 2.7 reads as 2 and -2.7 as -2.
        return (int) vector.getX();
    }

    public int getY() {
        return (int) vector.getY();
    }

    public int getZ() {
        return (int) vector.getZ();
    }

    @MethodArgs(args = {"x"})
    public void setX(int x) {
        vector.setX(x);
    }

    @MethodArgs(args = {"y"})
    public void setY(int y) {
        vector.setY(y);
    }

    @MethodArgs(args = {"z"})
    public void setZ(int z) {
        vector.setZ(z);
    }

    @MethodArgs(args = {"x", "y", "z"})
    public void set(int x, int y, int z) {
        vector.set(x, y, z);
    }

    /**
     * Adds the value to all three components.
     */
    @MethodArgs(args = {"value"})
    public void sumLocal(int value) {
        // addLocal gets one int; with the note above, (1, 2, 3) summed with 5 becomes (6, 7, 8).
        vector.addLocal(value);
    }

    /**
     * A new field is (0, 0, 0); values are saved as they are.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Point3.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                return new Point3();
            }
        }, new InspectorEntries.Store() {
            @Override
            public com.evterio.hotelofslendrina.Engines.Utils.Variable save(Object value) {
                Point3 point = (Point3) value;
                // Saved through the getters, so any fraction written directly into vector is
                // dropped from the stored value.
                return InspectorEntries.vector(point.getX(), point.getY(), point.getZ());
            }

            @Override
            public Object restore(com.evterio.hotelofslendrina.Engines.Utils.Variable variable) {
                Point3 point = new Point3();
                // Each component is cast to int before set, matching what the getters would
                // return.
                point.set((int) variable.vector3_value.getX(), (int) variable.vector3_value.getY(), (int) variable.vector3_value.getZ());
                return point;
            }
        });
    }
}
