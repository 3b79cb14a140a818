/*
 * Plain holder of the overlap depths a voxel collider measures against solid blocks: one for top,
 * one for bottom, and four lateral sides each at the collider's own level (mid) and one block
 * higher (top).
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

public class Penetrations {

    public float top;
    public float bottom;

    public float topLeft;
    public float midLeft;

    public float topRight;
    public float midRight;

    public float topFront;
    public float midFront;

    public float topBack;
    public float midBack;

    /**
     * True when any of the four mid-level sides is positive; top, bottom and the upper lateral
     * values are not consulted.
     */
    public boolean hasMidPenetrations() {
        if (midLeft > 0) return true;
        if (midRight > 0) return true;
        if (midFront > 0) return true;
        return midBack > 0;
    }

    @Override
    public String toString() {
        // The upper lateral fields are printed under the plain names left, right, front and back.
        return "Penetrations{" +
                "\nleft=" + topLeft +
                "\n, right=" + topRight +
                "\n, front=" + topFront +
                "\n, back=" + topBack +
                "\n, bottom=" + bottom +
                "\n, midLeft=" + midLeft +
                "\n, midRight=" + midRight +
                "\n, midFront=" + midFront +
                "\n, midBack=" + midBack +
                "\n, top=" + top +
                "\n}";
    }
}
