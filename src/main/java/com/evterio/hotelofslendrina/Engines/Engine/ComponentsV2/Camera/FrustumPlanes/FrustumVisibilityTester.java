/*
 * calculateFrustum extracts six normalized planes from projection times view and keeps them for
 * the point, sphere and cube tests, which read them until the next call. Before the first call
 * every plane is all zeros, so every test reports inside.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.FrustumPlanes;

import android.opengl.Matrix;

/**
 * The six planes of a view frustum, taken from projection * view, and tests against them. Planes
 * point inwards, so a point is inside when it is on the positive side of all six.
 */
public class FrustumVisibilityTester {

    private final float[] clip = new float[16];
    private final float[][] planes = new float[6][4];

    /**
     * Both matrices are column-major 4x4, as android.opengl.Matrix makes them.
     */
    public void calculateFrustum(float[] projectionMatrix, float[] viewMatrix) {
        Matrix.multiplyMM(clip, 0, projectionMatrix, 0, viewMatrix, 0);
        // Row r of the clip matrix is clip[r], clip[4 + r], clip[8 + r], clip[12 + r].
        for (int i = 0; i < 3; i++) {
            // With identity matrices, clip is the identity: row3 is (0,0,0,1) and row0 is
            // (1,0,0,0), so the left plane is (1,0,0,1), meaning x >= -1, and the right plane is
            // (-1,0,0,1), meaning x <= 1.
            setPlane(i * 2, i, 1f);      // left, bottom, near: row3 + row
            setPlane(i * 2 + 1, i, -1f); // right, top, far: row3 - row
        }
    }

    private void setPlane(int index, int row, float sign) {
        float[] p = planes[index];
        for (int c = 0; c < 4; c++) {
            p[c] = clip[c * 4 + 3] + sign * clip[c * 4 + row];
        }
        // Dividing by the normal's length makes distance() a true distance in world units, which
        // the sphere test needs to compare against its radius; a zero-length normal is left as it
        // is.
        float length = (float) Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
        if (length > 0f) {
            for (int c = 0; c < 4; c++) p[c] /= length;
        }
    }

    private float distance(float[] p, float x, float y, float z) {
        return p[0] * x + p[1] * y + p[2] * z + p[3];
    }

    public boolean isPointInFrustum(float x, float y, float z) {
        for (float[] p : planes) {
            if (distance(p, x, y, z) < 0f) return false;
        }
        return true;
    }

    public boolean isSphereInFrustum(float x, float y, float z, float radius) {
        for (float[] p : planes) {
            if (distance(p, x, y, z) < -radius) return false;
        }
        return true;
    }

    /**
     * An axis-aligned cube centred on x, y, z with half its side equal to size. It counts as
     * inside unless all eight corners are behind one plane.
     */
    public boolean isCubeInFrustum(float x, float y, float z, float size) {
        for (float[] p : planes) {
            boolean allOutside = true;
            for (int corner = 0; corner < 8 && allOutside; corner++) {
                // Bits 0, 1 and 2 of corner choose the minus or plus side on x, y and z, covering
                // all eight corners.
                float cx = x + ((corner & 1) == 0 ? -size : size);
                float cy = y + ((corner & 2) == 0 ? -size : size);
                float cz = z + ((corner & 4) == 0 ? -size : size);
                if (distance(p, cx, cy, cz) >= 0f) allOutside = false;
            }
            if (allOutside) return false;
        }
        return true;
    }
}
