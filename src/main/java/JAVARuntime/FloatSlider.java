/*
 * Keeps a float between fixed bounds: the constructor and setValue both clamp through the same
 * expression, and inspectorController supplies the inspector entry that makes new fields.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * A float the inspector shows as a slider between min and max.
 */
@ClassCategory(cat = "Inspector")
public class FloatSlider {
    private float value;
    private final float min, max;

    public FloatSlider(float value, float min, float max) {
        this.min = min;
        this.max = max;
        // The bounds are set first because setValue clamps against them; new FloatSlider(1.5f, 0,
        // 1) stores 1.
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    /**
     * Kept within min..max.
     */
    @MethodArgs(args = {"value"})
    public void setValue(float value) {
        // Below min gives min and above max gives max: with bounds 0..1, -0.2 becomes 0 and 0.4
        // stays 0.4.
        this.value = value < min ? min : value > max ? max : value;
    }

    /**
     * A new field is 0 on a 0..1 slider.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(FloatSlider.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                return new FloatSlider(0, 0, 1);
            }
        });
    }
}
