/*
 * Holds one global flag, allocateIterators, which defaults to false.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NubsPathBezier.FromGDX;

public class Collections {
    public static boolean allocateIterators;
}
