/*
 * Transforms the given corners by matrix once, at construction. Each corner needs four values, and
 * w 1 includes the translation. A 180 degree turn about y sends min x -1 to 1 and max x 1 to -1,
 * so actualMin can exceed actualMax.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import android.opengl.Matrix;

/**
 * The min and max corners (x, y, z, w) of a box moved by a column-major matrix. The results are
 * the two transformed corners, not re-sorted per axis.
 */
public class BoundingBox {
    public final String name;
    public final float[] actualMin = new float[4];
    public final float[] actualMax = new float[4];

    public BoundingBox(String name, float[] min, float[] max, float[] matrix) {
        this.name = name;
        Matrix.multiplyMV(actualMin, 0, matrix, 0, min, 0);
        Matrix.multiplyMV(actualMax, 0, matrix, 0, max, 0);
    }
}
