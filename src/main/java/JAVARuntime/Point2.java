/*
 * Holds an immutable pair of ints and registers it with the inspector, which saves each point in
 * an engine vector variable and reads it back by casting to int.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * Two integers.
 */
@ClassCategory(cat = "Math")
public class Point2 {
    private final int x, y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * A new field is (0, 0); values are saved as they are.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Point2.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                return new Point2(0, 0);
            }
        }, new InspectorEntries.Store() {
            @Override
            public com.evterio.hotelofslendrina.Engines.Utils.Variable save(Object value) {
                Point2 point = (Point2) value;
                // A point has only two values, so the third component of the saved vector is
                // written as 0.
                return InspectorEntries.vector(point.x, point.y, 0);
            }

            @Override
            public Object restore(com.evterio.hotelofslendrina.Engines.Utils.Variable variable) {
                // The cast to int truncates toward zero: a stored 2.9 comes back as 2, and -2.9 as
                // -2.
                return new Point2((int) variable.vector3_value.getX(), (int) variable.vector3_value.getY());
            }
        });
    }
}
