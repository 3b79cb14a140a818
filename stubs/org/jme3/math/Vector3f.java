/*
 * Small stand-in for the engine's private copy of jME's math (org.jme3.math), which no registry
 * serves under this package: own code with only the members the engine calls.
 */
package org.jme3.math;

public class Vector3f {
    public float x, y, z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public Vector3f setX(float x) {
        this.x = x;
        return this;
    }

    public Vector3f setY(float y) {
        this.y = y;
        return this;
    }

    public Vector3f setZ(float z) {
        this.z = z;
        return this;
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Unit length in place; a zero vector stays as it is.
     */
    public Vector3f normalizeLocal() {
        float l = x * x + y * y + z * z;
        if (l != 1f && l != 0f) {
            l = 1f / FastMath.sqrt(l);
            x *= l;
            y *= l;
            z *= l;
        }
        return this;
    }
}
