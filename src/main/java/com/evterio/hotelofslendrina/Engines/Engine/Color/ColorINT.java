package com.evterio.hotelofslendrina.Engines.Engine.Color;

import JAVARuntime.Color;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;

import java.io.Serializable;

@SuppressWarnings(
        {"UnusedReturnValue", "BooleanMethodIsAlwaysInverted"}
)
public class ColorINT implements Serializable {

    //region Final Colors
    private static final ColorINT whiteColor = new ColorINT();
    private static final ColorINT blackColor = new ColorINT();
    private static final ColorINT transparentColor = new ColorINT();
    //endregion
    //region Variables
    Color run;
    // Only this field carries @Expose, so it is the whole JSON form; the cached runtime wrapper is
    // not part of it.
    @Expose
    public int intColor = 0;
    //endregion
    //region Constructors
    public ColorINT(int color) {
        this.intColor = color;
    }
    // The no-argument form is opaque white, while the field default of 0 (transparent black) is
    // what remains when the String constructor is given unparsable text.
    public ColorINT() {
        intColor = android.graphics.Color.argb(255, 255, 255, 255);
    }
    public ColorINT(int a, int r, int g, int b) {
        intColor = android.graphics.Color.argb(a, r, g, b);
    }
    public ColorINT(int r, int g, int b) {
        intColor = android.graphics.Color.argb(255, r, g, b);
    }
    // One value is used for all three channels, giving a grey with the given alpha. Note that
    // ColorINT(int) takes a packed colour, not a grey.
    public ColorINT(int a, int RGB) {
        intColor = android.graphics.Color.argb(a, RGB, RGB, RGB);
    }

    // The float constructors take 0..1 and truncate, so 0.5 becomes 127. Unlike the setters, they
    // do not clamp their inputs.
    public ColorINT(float a, float r, float g, float b) {
        intColor = android.graphics.Color.argb((int) (a * 255f), (int) (r * 255f), (int) (g * 255f), (int) (b * 255f));
    }
    public ColorINT(float r, float g, float b) {
        intColor = android.graphics.Color.argb(255, (int) (r * 255f), (int) (g * 255f), (int) (b * 255f));
    }
    public ColorINT(String hex) {
        setHex(hex);
    }
    //endregion
    //region Getters
    /**
     * Gets the Alpha Value
     */
    public int getAlpha() {
        return android.graphics.Color.alpha(intColor);
    }

    /**
     * Gets the Red Value
     */
    public int getRed() {
        return android.graphics.Color.red(intColor);
    }

    /**
     * Gets the Green Value
     */
    public int getGreen() {
        return android.graphics.Color.green(intColor);
    }

    /**
     * Gets the Blue Value
     */
    public int getBlue() {
        return android.graphics.Color.blue(intColor);
    }
    //endregion
    //region Setters
    /**
     * Sets the Alpha Value
     */
    public void setAlpha(int a) {
        // Each setter clamps to 0..255 and rebuilds the packed int from the other three current
        // channels.
        intColor = android.graphics.Color.argb(Mathf.clamp(0,a, 255), getRed(), getGreen(), getBlue());
    }

    /**
     * Sets the Red Value
     */
    public void setRed(int r) {
        int red = Mathf.clamp(0,r, 255);
        intColor = android.graphics.Color.argb(getAlpha(), red, getGreen(), getBlue());
    }

    /**
     * Sets the Green Value
     */
    public void setGreen(int g) {
        int green = Mathf.clamp(0,g, 255);
        intColor = android.graphics.Color.argb(getAlpha(), getRed(), green, getBlue());
    }

    /**
     * Sets the Blue Value
     */
    public void setBlue(int b) {
        int blue = Mathf.clamp(0,b, 255);
        intColor = android.graphics.Color.argb(getAlpha(), getRed(), getGreen(), blue);
    }

    /**
     * Sets the Colour's ARGB Values
     */
    public void setInts(int a, int r, int g, int b) {
        int red = Mathf.clamp(0,r, 255);
        int green = Mathf.clamp(0,g, 255);
        int blue = Mathf.clamp(0,b, 255);
        intColor = android.graphics.Color.argb(Mathf.clamp(0,a, 255), red, green, blue);
    }

    /**
     * Sets the Colour's RGB Values
     */
    public void setInts(int r, int g, int b) {
        int red = Mathf.clamp(0,r, 255);
        int green = Mathf.clamp(0,g, 255);
        int blue = Mathf.clamp(0,b, 255);
        intColor = android.graphics.Color.argb(getAlpha(), red, green, blue);
    }
    //endregion
    //region Float Getters
    /**
     * Gets the Alpha Value as Float
     */
    public float getFAlpha() {
        // The float getters divide by 255, so 128 reads as about 0.502.
        return getAlpha() / 255f;
    }

    /**
     * Gets the Red Value as Float
     */
    public float getFRed() {
        return getRed() / 255f;
    }

    /**
     * Gets the Green Value as Float
     */
    public float getFGreen() {
        return getGreen() / 255f;
    }

    /**
     * Gets the Blue Value as Float
     */
    public float getFBlue() {
        return getBlue() / 255f;
    }
    //endregion
    //region Float Setters
    /**
     * Sets the Alpha Value in Float
     */
    public void setFAlpha(float a) {
        // The float setters clamp to 0..1 and then truncate toward zero, so only 1.0 yields 255
        // and 0.999 yields 254.
        a = Mathf.clamp01(a);
        intColor = android.graphics.Color.argb((int) (a * 255f), getRed(), getGreen(), getBlue());
    }

    /**
     * Sets the Red Value in Float
     */
    public void setFRed(float r) {
        r = Mathf.clamp01(r);
        intColor = android.graphics.Color.argb(getAlpha(), (int) (r * 255f), getGreen(), getBlue());
    }

    /**
     * Sets the Green Value in Float
     */
    public void setFGreen(float g) {
        g = Mathf.clamp01(g);
        intColor = android.graphics.Color.argb(getAlpha(), getRed(), (int) (g * 255f), getBlue());
    }

    /**
     * Sets the Blue Value in Float
     */
    public void setFBlue(float b) {
        b = Mathf.clamp01(b);
        intColor = android.graphics.Color.argb(getAlpha(), getRed(), getGreen(), (int) (b * 255f));
    }

    /**
     * Sets the Colour's ARGB Values in Float
     */
    public void setFloats(float a, float r, float g, float b) {
        // Parameters are in alpha-first order. setRGBA builds the same colour from its arguments
        // in red-first order.
        r = Mathf.clamp01(r);
        g = Mathf.clamp01(g);
        b = Mathf.clamp01(b);
        intColor = android.graphics.Color.argb((int) (Mathf.clamp01(a) * 255f), (int) (r * 255f), (int) (g * 255f), (int) (b * 255f));
    }

    /**
     * Sets the Colour's RGBA Values in Float
     */
    public void setRGBA(float r, float g, float b, float a) {
        r = Mathf.clamp01(r);
        g = Mathf.clamp01(g);
        b = Mathf.clamp01(b);
        intColor = android.graphics.Color.argb((int) (Mathf.clamp01(a) * 255f), (int) (r * 255f), (int) (g * 255f), (int) (b * 255f));
    }

    /**
     * Sets the Colour's RGB Values in Float
     */
    public void setFloats(float r, float g, float b) {
        r = Mathf.clamp01(r);
        g = Mathf.clamp01(g);
        b = Mathf.clamp01(b);
        intColor = android.graphics.Color.argb(getAlpha(), (int) (r * 255f), (int) (g * 255f), (int) (b * 255f));
    }
    //endregion

    //region Functions
    /**
     * Sets a HEX Color to the Color
     */
    public void setHex(String hex) {
        try {
            // Accepts forms such as #RRGGBB and #AARRGGBB. Any thrown exception is swallowed, so
            // bad input leaves intColor as it was.
            intColor = android.graphics.Color.parseColor(hex);
        } catch (Exception e) {
            // an unparsable HEX keeps the current colour
        }
    }

    /**
     * Gets the Colors HEX
     */
    public String getHex() {
        // toHexString drops leading zeros, so an alpha below 0x10 gives fewer than eight digits.
        // For example, fully transparent black gives "#0".
        return "#" + Integer.toHexString(intColor);
    }

    /**
     * Gets the Colors HEX
     *
     * @param RemoveAlpha Removes the Alpha Channel from View
     */
    public String getHex(boolean RemoveAlpha) {
        if (RemoveAlpha) {
            // Masking removes alpha, and %06X pads to six upper-case digits. For example,
            // 0xFF00FF00 gives "#00FF00".
            int rgb = intColor & 0x00ffffff;
            return String.format("#%06X", (0xFFFFFF & rgb));
        } else {
            return "#" + Integer.toHexString(intColor);
        }
    }

    /**
     * Gets the Colors HEX
     *
     * @param RemoveAlpha Removes the Alpha Channel from View
     * @param RemoveHash  Removes the Hash Channel from View
     */
    public String getHex(boolean RemoveAlpha, boolean RemoveHash) {
        if (RemoveAlpha) {
            if (RemoveHash) {
                int rgb = intColor & 0x00ffffff;
                return String.format("%06X", (0xFFFFFF & rgb));
            } else {
                int rgb = intColor & 0x00ffffff;
                return String.format("#%06X", (0xFFFFFF & rgb));
            }
        } else {
            if (RemoveHash) {
                return Integer.toHexString(intColor);
            } else {
                return "#" + Integer.toHexString(intColor);
            }
        }

    }

    /**
     * Sets the Color as a COPY of a different Value
     */
    public void set(ColorINT color) {
        intColor = color.intColor;
    }

    /**
     * Sets the Color as a COPY of a different Value
     */
    public void set(int newColor) {
        intColor = newColor;
    }

    /**
     * Sets the Colour's Colour to White
     */
    public void setIdentity() {
        // The four-argument form sets alpha too, so the result is opaque white.
        setFloats(1f, 1f, 1f, 1f);
    }

    /**
     * Sets the Colour to Random RGB Values, keeping its Alpha
     */
    public void setRandom() {
        // The three-argument form keeps the current alpha.
        setFloats(RandomF.floatRange(0f, 1f), RandomF.floatRange(0f, 1f), RandomF.floatRange(0f, 1f));
    }

    /**
     * Gets the ARGB of the Color as a String
     */
    public String getARGBString() {
        return "( " + getAlpha() + " , " + getRed() + " , " + getGreen() + " , " + getBlue() + " )";
    }

    /**
     * Gets the RGB of the Color as a String
     */
    public String getRGBString() {
        return "( " + getRed() + " , " + getGreen() + " , " + getBlue() + " )";
    }

    /**
     * Gets the ARGB in Float of the Color as a String
     */
    public String getFARGBString() {
        return "( " + getFAlpha() + " , " + getFRed() + " , " + getFGreen() + " , " + getFBlue() + " )";
    }

    /**
     * Gets the RGB in Float of the Color as a String
     */
    public String getFRGBString() {
        return "( " + getFRed() + " , " + getFGreen() + " , " + getFBlue() + " )";
    }

    /**
     * Returns a New Instance of lerped ColorINT
     */
    public ColorINT lerp(ColorINT to, float speed) {
        // A zero speed still returns a new instance, so callers can always modify the result.
        if(speed == 0)
        {
            return this.clone();
        }

        ColorINT out = new ColorINT();
        out.set(this);
        out.lerpLocal(to, speed);
        return out;
    }

    /**
     * Returns a New Instance of lerped ColorINT
     */
    public ColorINT lerp(float red, float green, float blue, float alpha, float speed) {
        if(speed == 0)
        {
            return this.clone();
        }

        ColorINT out = new ColorINT();
        out.set(this);
        out.lerpLocal(red, green, blue, alpha, speed);
        return out;
    }

    /**
     * Lerps the Colour to a specified Value
     */
    public void lerpLocal(ColorINT to, float speed) {
        // Returning early skips the float round trip, because writing back through setFloats
        // truncates.
        if(speed == 0)
        {
            return;
        }

        // Speed is not clamped here. The written values are clamped by setFloats instead.
        float a = Mathf.lerp(getFAlpha(), to.getFAlpha(), speed);
        float r = Mathf.lerp(getFRed(), to.getFRed(), speed);
        float g = Mathf.lerp(getFGreen(), to.getFGreen(), speed);
        float b = Mathf.lerp(getFBlue(), to.getFBlue(), speed);
        setFloats(a, r, g, b);
    }

    /**
     * Lerps the Colour to a specified Value
     */
    public void lerpLocal(float red, float green, float blue, float alpha, float speed) {
        if(speed == 0)
        {
            return;
        }

        setFloats(Mathf.lerp(getFAlpha(), alpha, speed),
                Mathf.lerp(getFRed(), red, speed),
                Mathf.lerp(getFGreen(), green, speed),
                Mathf.lerp(getFBlue(), blue, speed));
    }

    /**
     * Returns a blended copy of the Colour with another ColorINT using a Blend Ammount from 0 - 1
     */
    public ColorINT blend(ColorINT to, float blend) {
        blend = Mathf.clamp(0, blend, 1);

        ColorINT out = new ColorINT();
        out.set(this);
        out.blendLocal(to, blend);
        return out;
    }

    /** Returns a blended copy of the Colour with specific Red Green Blue and Alpha values using a Blend Ammount from 0 - 1
     */
    public ColorINT blend(float red, float green, float blue, float alpha, float blend) {
        blend = Mathf.clamp(0, blend, 1);

        ColorINT out = new ColorINT();
        out.set(this);
        out.blendLocal(red, green, blue, alpha, blend);
        return out;
    }

    /**
     * Blends the Colour between itself and another ColorINT with a Blend Ammount from 0 - 1
     */
    public void blendLocal(ColorINT to, float blend) {
        // Blend is limited to 0..1 before each channel is mixed.
        blend = Mathf.clamp(0, blend, 1);
        float a = Mathf.blend(getFAlpha(), to.getFAlpha(), blend);
        float r = Mathf.blend(getFRed(), to.getFRed(), blend);
        float g = Mathf.blend(getFGreen(), to.getFGreen(), blend);
        float b = Mathf.blend(getFBlue(), to.getFBlue(), blend);
        setFloats(a, r, g, b);
    }

    /**
     * Blends the Colour between itself and specific Red Green Blue and Alpha values with a Blend Ammount from 0 - 1
     */
    public void blendLocal(float red, float green, float blue,float alpha, float blend) {
        blend = Mathf.clamp(0, blend, 1);
        setFloats(Mathf.blend(getFAlpha(), alpha, blend),
                Mathf.blend(getFRed(), red, blend),
                Mathf.blend(getFGreen(), green, blend),
                Mathf.blend(getFBlue(), blue, blend));
    }
    //endregion

    //region Static Methods
    /**
     * Clones an existing Instance
     */
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public ColorINT clone() {
        // Only the packed colour is copied, and the clone starts without a cached runtime wrapper.
        return new ColorINT(intColor);
    }

    /**
     * Clones an existing Instance (Static)
     */
    public static ColorINT clone(ColorINT color) {
        // A null argument gives null.
        if (color != null) {
            return color.clone();
        } else {
            return null;
        }
    }

    /**
     * Creates an Instance of Colour based on an MTL File
     *
     * @param str MTL Formated String
     */
    public static ColorINT fromMTLFile(String str) {
        // Null or empty input, or fewer than three fields, returns null.
        ColorINT color = null;
        try {
            if (str != null) {
                if (!str.isEmpty()) {
                    // Fields may be separated by spaces or slashes, and anything after the third
                    // is ignored. For example, "0.8 0.8 0.8" gives opaque (204, 204, 204).
                    String[] Colors = str.replace(" ", "/").replace(' ', '/').split("/");
                    if (Colors.length >= 3) {
                        color = new ColorINT( Mathf.stringToFloat(Colors[0]),  Mathf.stringToFloat(Colors[1]),  Mathf.stringToFloat(Colors[2]));
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // Any parse exception yields opaque white rather than null.
            color =  new ColorINT();
        }
        return color;
    }

    /**
     * Try to get or creates a Java Runtime Version of ColorINT
     */
    public Color toJAVARuntime()
    {
        // The wrapper is created on first use, and every later call returns the same object for
        // this instance.
        if(run == null)
        {
            return run = new Color(this);
        }else {
            return run;
        }
    }
    //endregion

    //region Defaults
    /**
     * Gets a White Colour
     */
    public static ColorINT white() {
        // Every call returns the same shared instance, re-set to opaque white. Changes made by a
        // caller last only until the next call.
        ColorINT whiteColor = ColorINT.whiteColor;
        whiteColor.setFloats(1, 1, 1, 1);
        return whiteColor;
    }

    /**
     * Gets a Black Colour
     */
    public static ColorINT black() {
        ColorINT blackColor = ColorINT.blackColor;
        // Alpha comes first here, so this is opaque black.
        blackColor.setFloats(1, 0, 0, 0);
        return blackColor;
    }

    /**
     * Gets a Transparent Colour
     */
    public static ColorINT transparent() {
        ColorINT transparentColor = ColorINT.transparentColor;
        // All four channels are zero, including alpha.
        transparentColor.setFloats(0, 0, 0, 0);
        return transparentColor;
    }

    /**
     * Gets an opaque Color with Random RGB Values
     */
    public static ColorINT randomColor() {
        return new ColorINT(RandomF.floatRange(0f, 1f), RandomF.floatRange(0f, 1f), RandomF.floatRange(0f, 1f));
    }

    //endregion

    //region Converts
    /**
     * Gets the Colour Class's ARGB values in colour format
     */
    @Override
    public String toString() {
        return "(" + getFAlpha() + ", " + getFRed() + ", " + getFGreen() + ", " + getFBlue() + ")";
    }

    /**
     * Gets the Colour Class's ARGB values in colour format (INT)
     */
    public String toStringInt() {
        return "(" + getAlpha() + ", " + getRed() + ", " + getGreen() + ", " + getBlue() + ")";
    }

    /**
     * Export the Object to Json
     */
    public String toJson()
    {
        return Core.classExporter.getBuilder().toJson(this);
    }

    /**
     * Recreate a Instance of Object from a Json Formatted String
     */
    public static ColorINT fromJson(String json)
    {
        try {
            // Malformed JSON is printed and returns null.
            return Core.classExporter.getBuilder().fromJson(json, ColorINT.class);
        }catch (JsonSyntaxException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //endregion

}
