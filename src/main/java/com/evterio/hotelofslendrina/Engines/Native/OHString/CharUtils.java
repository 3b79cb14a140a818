/*
 * Exposes the case-insensitive char comparison as a static helper that delegates to
 * OHString.charactersEqualIgnoringCase.
 */
package com.evterio.hotelofslendrina.Engines.Native.OHString;

public abstract class CharUtils {

    /**
     * Same rule as OHString's comparison: upper case first, then lower case of the upper-cased
     * chars.
     */
    public static boolean charactersEqualIgnoringCase(char c1, char c2) {
        return OHString.charactersEqualIgnoringCase(c1, c2);
    }
}
