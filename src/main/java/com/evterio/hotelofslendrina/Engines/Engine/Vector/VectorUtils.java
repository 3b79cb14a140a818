/*
 * Static vector helpers. equalsQuick compares two Vector3 objects through their getters behind a
 * null guard.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

public class VectorUtils {
    /**
     * Exact component comparison; a null on either side is never equal.
     */
    public static boolean equalsQuick(Vector3 a, Vector3 b) {
        if (a == null || b == null) return false;
        return a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
    }
}
