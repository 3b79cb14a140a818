/*
 * Small stand-in for the engine's private copy of jME's math (org.jme3.math), which no registry
 * serves under this package: own code with only the members the engine calls.
 */
package org.jme3.math;

public class Vector4f {
    public float x, y, z, w;

    public Vector4f() {
    }

    public Vector4f setX(float x) {
        this.x = x;
        return this;
    }

    public Vector4f setY(float y) {
        this.y = y;
        return this;
    }

    public Vector4f setZ(float z) {
        this.z = z;
        return this;
    }

    public Vector4f setW(float w) {
        this.w = w;
        return this;
    }

    public Vector4f set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /**
     * Unit length over all four components, in place; a zero vector stays as it is.
     */
    public Vector4f normalizeLocal() {
        float l = x * x + y * y + z * z + w * w;
        if (l != 1f && l != 0f) {
            l = 1f / FastMath.sqrt(l);
            x *= l;
            y *= l;
            z *= l;
            w *= l;
        }
        return this;
    }
}
