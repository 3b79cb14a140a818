/*
 * update grows the box point by point, keeping min, max and center in arrays owned by this object.
 * getMin and getMax hand out those arrays themselves, so a caller's writes change the box. reset
 * zeros all three arrays and clears initialized.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

/**
 * Grows a min/max box over the points given to update. Until the first point (initialized false)
 * the box is empty; a caller that sets initialized itself keeps the reset box, the origin, inside.
 */
public class Dimensions {
    public boolean initialized = false;
    private final float[] min = new float[3];
    private final float[] max = new float[3];
    public final float[] center = new float[3];

    public void reset() {
        initialized = false;
        for (int i = 0; i < 3; i++) min[i] = max[i] = center[i] = 0;
    }

    public void update(float x, float y, float z) {
        if (!initialized) {
            min[0] = max[0] = x;
            min[1] = max[1] = y;
            min[2] = max[2] = z;
            initialized = true;
        } else {
            min[0] = Math.min(min[0], x);
            min[1] = Math.min(min[1], y);
            min[2] = Math.min(min[2], z);
            max[0] = Math.max(max[0], x);
            max[1] = Math.max(max[1], y);
            max[2] = Math.max(max[2], z);
        }
        // The center is recomputed on every point: after (1, 2, 3) and (-1, 4, 3), min is (-1, 2,
        // 3), max is (1, 4, 3) and center is (0, 3, 3).
        for (int i = 0; i < 3; i++) center[i] = (min[i] + max[i]) / 2f;
    }

    public void update(Vector3 v) {
        update(v.getX(), v.getY(), v.getZ());
    }

    public float[] getMin() {
        return min;
    }

    public float[] getMax() {
        return max;
    }
}
