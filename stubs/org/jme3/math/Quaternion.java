/*
 * Small stand-in for the engine's private copy of jME's math (org.jme3.math), which no registry
 * serves under this package: own code with only the members the engine calls.
 */
package org.jme3.math;

/**
 * Components in jME's order (x, y, z, w); identity by default.
 */
public class Quaternion {
    float x, y, z, w = 1;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getW() {
        return w;
    }

    public Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }
}
