package com.evterio.hotelofslendrina.Engines.Engine.Color;

import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

@SuppressWarnings("unused")
public class ColorUtils {

    /** Gets if two colours are the same using INT colour system */
    public static boolean equals(ColorINT a, ColorINT b)
    {
        // A null argument always gives false, even when both arguments are null.
        return a != null && b != null && a.intColor == b.intColor;
    }

    /** Gets if two colours are the same using float colour system */
    public static boolean equals(ColorINT a, Vector3 b)
    {
        // The float comparison is exact. It matches only when each component equals the channel
        // divided by 255.
        return a != null && b != null && a.getFRed() == b.getX() && a.getFGreen() == b.getY() && a.getFBlue() == b.getZ();
    }

    /** Gets if two colours are the same using int colour system */
    public static boolean equals(ColorINT a, Point3 b)
    {
        // Compares 0..255 channel values. Alpha is ignored.
        return a != null && b != null && a.getRed() == b.getX() && a.getGreen() == b.getY() && a.getBlue() == b.getZ();
    }

    /** Gets if two colours are the same using float colour system (only red and green colours)  */
    public static boolean equals(ColorINT a, Vector2 b)
    {
        return a != null && b != null && a.getFRed() == b.x && a.getFGreen() == b.y;
    }

    /** Interpolates two colours to a percentage */
    public static ColorINT interpolate(ColorINT start, ColorINT end, float progression)
    {
        return interpolate(start,end,progression, new ColorINT());
    }


    /** Interpolates two colours to a percentage */
    public static ColorINT interpolate(ColorINT start, ColorINT end, float progression, ColorINT out)
    {
        if(start != null && end != null) {
            // Progression is not clamped, but setInts clamps the result. Truncation applies, so
            // red 0 to 255 at 0.5 gives 127.
            int r = (int) (start.getRed() + (end.getRed() - start.getRed()) * progression);
            int g = (int) (start.getGreen() + (end.getGreen() - start.getGreen()) * progression);
            int b = (int) (start.getBlue() + (end.getBlue() - start.getBlue()) * progression);
            int a = (int) (start.getAlpha() + (end.getAlpha() - start.getAlpha()) * progression);
            out.setInts(a, r, g, b);
        }
        else {
            // With one side null, the other is copied unchanged. With both null, out is returned
            // untouched.
            if(start != null)
            {
                out.set(start);
            }
            else if (end != null)
            {
                out.set(end);
            }
        }
        return out;
    }



    /** Interpolates two colours to a percentage */
    public static void interpolateSelf(ColorINT start, ColorINT end, float progression)
    {
        if(start != null && end != null) {
            int r = (int) (start.getRed() + (end.getRed() - start.getRed()) * progression);
            int g = (int) (start.getGreen() + (end.getGreen() - start.getGreen()) * progression);
            int b = (int) (start.getBlue() + (end.getBlue() - start.getBlue()) * progression);
            int a = (int) (start.getAlpha() + (end.getAlpha() - start.getAlpha()) * progression);
            // The result overwrites start. Nothing changes if either argument is null.
            start.setInts(a, r, g, b);
        }
    }

}
