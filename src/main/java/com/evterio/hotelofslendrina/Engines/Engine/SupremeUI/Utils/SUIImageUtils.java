/*
 * Converts between the engine's image type and JAVARuntime.SImageType by constant name. Both enums
 * must keep identical constant names, or valueOf throws IllegalArgumentException.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import JAVARuntime.SImageType;

public class SUIImageUtils
{
    public enum Type
    {
        Simple,
        Sliced
    }

    public static Type convertFromJavaRuntime(SImageType type)
    {
        return Type.valueOf(type.toString());
    }

    public static SImageType convertToJavaRuntime(Type type)
    {
        return SImageType.valueOf(type.toString());
    }
}
