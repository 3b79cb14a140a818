/*
 * Shared opaque ColorINT constants built with Color.argb at full alpha; YELLOW uses 241, 196, 15
 * rather than pure yellow.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import android.graphics.Color;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

public class PrimiviteColors
{
    /**
     * Fields are static but not final, so reassigning one changes it for every later reader.
     */
    public static ColorINT WHITE = new ColorINT(Color.argb(255, 255, 255, 255));
    public static ColorINT BLACK = new ColorINT(Color.argb(255, 0, 0, 0));
    public static ColorINT RED = new ColorINT(Color.argb(255, 255, 0, 0));

    public static ColorINT GREEN = new ColorINT(Color.argb(255, 0, 255, 0));

    public static ColorINT BLUE = new ColorINT(Color.argb(255, 0, 0, 255));

    public static ColorINT YELLOW = new ColorINT(Color.argb(255, 241, 196, 15));

    public static ColorINT PINK = new ColorINT(Color.argb(255, 255, 0, 255));

}
