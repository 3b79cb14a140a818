/*
 * Wraps an engine ColorINT so scripts can build, read and set colors; reads and writes go straight
 * to the wrapped object, while copy gives an independent one. inspectorController gives the
 * inspector entry that makes new fields white.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

@ClassCategory(cat = "Color")
public class Color {

    @IgnoreAutoComplete
    public final ColorINT instance;

    @IgnoreAutoComplete
    public Color(ColorINT instance) {
        // The engine color is held by reference, so a change made through either side is seen by
        // both.
        this.instance = instance;
    }

    /**
     * Opaque color from red, green and blue in 0..255.
     */
    public Color(int red, int green, int blue) {
        this(new ColorINT(red, green, blue));
    }

    /**
     * Channels as 0..1 floats.
     */
    public float getFloatRed() {
        return instance.getFRed();
    }

    public float getFloatGreen() {
        return instance.getFGreen();
    }

    public float getFloatBlue() {
        return instance.getFBlue();
    }

    public float getFloatAlpha() {
        return instance.getFAlpha();
    }

    /**
     * Sets the color from a packed ARGB int, as android.graphics.Color packs it.
     */
    @MethodArgs(args = {"color"})
    public void setInt(int color) {
        // Writes into the shared engine color, so every holder of this Color sees the change.
        instance.set(color);
    }

    /**
     * A new color with the same value, backed by its own engine color.
     */
    public Color copy() {
        // Building from intColor gives the copy its own ColorINT, so a later setInt on the
        // original leaves the copy as it was.
        return new Color(new ColorINT(instance.intColor));
    }

    /**
     * A new field is white.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Color.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                // A fresh Color on each create call, so two new fields never share one object.
                return new Color(255, 255, 255);
            }
        });
    }
}
