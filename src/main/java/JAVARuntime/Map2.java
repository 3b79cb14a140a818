/*
 * Stores a grid of floats in one flat array, row after row, and registers the type with the
 * inspector without a factory.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * A width x height grid of floats.
 */
@ClassCategory(cat = "Math")
public class Map2 {
    private final int width, height;
    private final float[] values;

    public Map2(int width, int height) {
        this.width = width;
        this.height = height;
        this.values = new float[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @MethodArgs(args = {"x", "y"})
    public float get(int x, int y) {
        // Index is row-major: in a 4-wide map, x 1, y 2 is element 9. An x of width or more lands
        // in the next row, and only an index outside the whole array throws.
        return values[y * width + x];
    }

    @MethodArgs(args = {"x", "y", "value"})
    public void set(int x, int y, float value) {
        values[y * width + x] = value;
    }

    /**
     * A new field holds no map.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Map2.class, null);
    }
}
