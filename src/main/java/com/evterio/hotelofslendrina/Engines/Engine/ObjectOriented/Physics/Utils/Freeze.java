/*
 * Six per-axis locks that Rigidbody applies each step, all off by default.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Axes a body may not move along (P) or turn around (R).
 */
public class Freeze implements Serializable {
    /**
     * In Rigidbody, a P flag pins position and removes gravity along that world axis; an R flag
     * zeroes angular velocity about it.
     */
    @Expose public boolean PX, PY, PZ;
    @Expose public boolean RX, RY, RZ;

    public Freeze() {
    }

    public Freeze(boolean PX, boolean PY, boolean PZ, boolean RX, boolean RY, boolean RZ) {
        this.PX = PX;
        this.PY = PY;
        this.PZ = PZ;
        this.RX = RX;
        this.RY = RY;
        this.RZ = RZ;
    }

    @Override
    public Freeze clone() {
        // A new instance, so a cloned body's freeze can change without touching the original.
        return new Freeze(PX, PY, PZ, RX, RY, RZ);
    }
}
