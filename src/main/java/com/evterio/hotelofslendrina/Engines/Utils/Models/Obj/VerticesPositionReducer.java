/*
 * Multiplies every coordinate of a flat vertex array by one factor, leaving the input array
 * unchanged.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Models.Obj;

/**
 * Resizes imported vertex positions.
 */
public class VerticesPositionReducer {

    /**
     * The positions (x, y, z, ...) multiplied by scale, in a new array.
     */
    public static float[] reduceScaller(float[] vertices, float scale) {
        float[] scaled = new float[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            // A scale of 0.5 turns (2, 4, 6) into (1, 2, 3).
            scaled[i] = vertices[i] * scale;
        }
        return scaled;
    }
}
