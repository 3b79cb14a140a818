/*
 * Static comparison helpers over Quaternion.equally, all of them exact.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Quaternion;

public class QuaternionUtils {
    /**
     * True when all four components equal value.
     */
    public static boolean equals(Quaternion q, float value) {
        // Example: value 0 matches only (0, 0, 0, 0); the identity matches no single value.
        return q.equally(value, value, value, value);
    }

    /**
     * Exact component comparison; a null on either side is never equal.
     */
    public static boolean equalsQuick(Quaternion a, Quaternion b) {
        // equally already returns false for a null b, so only a needs checking here.
        return a != null && a.equally(b);
    }
}
