/*
 * Defines the UI size unit kinds, converts them to and from JAVARuntime.SUnitType by constant
 * name, and turns a count into pixels.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import JAVARuntime.SUnitType;

import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class SUIUnit
{
    public enum UnitType
    {
        Pixel,
        DIP,
        MatchParent,
        WrapContent,
        MatchConstraint
    }

    public static UnitType convertFromJavaRuntime(SUnitType type)
    {
        return UnitType.valueOf(type.toString());
    }

    public static SUnitType convertToJavaRuntime(UnitType type)
    {
        return SUnitType.valueOf(type.toString());
    }

    /**
     * Only Pixel and DIP convert: Pixel returns count unchanged, and DIP goes through
     * Mathf.dpToPx. MatchParent, WrapContent and MatchConstraint throw IllegalArgumentException,
     * and a null unit throws NullPointerException at the switch.
     */
    public static int getPixels(int count, UnitType unitType)
    {
        switch (unitType)
        {
            case Pixel:
            {
                return count;
            }
            case DIP:
            {
                return Mathf.dpToPx(count);
            }
            default:
            {
                throw new IllegalArgumentException("The unit type " + unitType + " is not registered here!");
            }
        }
    }
}
