/*
 * Keeps an int between fixed bounds: the constructor and setValue both clamp through the same
 * expression, and inspectorController supplies the inspector entry that makes new fields.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * An int the inspector shows as a slider between min and max.
 */
@ClassCategory(cat = "Inspector")
public class IntSlider {
    private int value;
    private final int min, max;

    public IntSlider(int value, int min, int max) {
        this.min = min;
        this.max = max;
        // The bounds are set first because setValue clamps against them; new IntSlider(150, 0,
        // 100) stores 100.
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Kept within min..max.
     */
    @MethodArgs(args = {"value"})
    public void setValue(int value) {
        // Below min gives min and above max gives max: with bounds 0..100, -5 becomes 0, 250
        // becomes 100 and 42 stays 42.
        this.value = value < min ? min : value > max ? max : value;
    }

    /**
     * A new field is 0 on a 0..100 slider.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(IntSlider.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                return new IntSlider(0, 0, 100);
            }
        });
    }
}
