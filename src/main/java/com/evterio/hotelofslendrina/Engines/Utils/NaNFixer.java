/*
 * Replaces NaN with zero for float and double values; every other value, infinities included,
 * passes through unchanged.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

public class NaNFixer
{
    public static float fix(float Not_A_Number)
    {
        if(Float.isNaN(Not_A_Number))
        {
            return 0;
        }
        return Not_A_Number;
    }

    public static double fix(double Not_A_Number)
    {
        if(Double.isNaN(Not_A_Number))
        {
            return 0;
        }
        return Not_A_Number;
    }
}
