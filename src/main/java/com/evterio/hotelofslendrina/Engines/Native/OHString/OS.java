/*
 * Shorthand factory: n(text) wraps a Java String in a new OHString.
 */
package com.evterio.hotelofslendrina.Engines.Native.OHString;

public abstract class OS
{
    public static OHString n(String text)
    {
        return new OHString(text);
    }
}
