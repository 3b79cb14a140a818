/*
 * Holds one float matrix array in a public field, shared by reference rather than copied.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

public class MatrixReference {
    public float[] matrix;

    public MatrixReference(float[] matrix) {
        this.matrix = matrix;
    }
}
