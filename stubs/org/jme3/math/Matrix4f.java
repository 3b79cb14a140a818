/*
 * Small stand-in for the engine's private copy of jME's math (org.jme3.math), which no registry
 * serves under this package: own code with only the members the engine calls.
 */
package org.jme3.math;

/**
 * A 4x4 matrix with named elements mRC (row R, column C); vectors are columns.
 */
public class Matrix4f {
    public float m00 = 1, m01, m02, m03;
    public float m10, m11 = 1, m12, m13;
    public float m20, m21, m22 = 1, m23;
    public float m30, m31, m32, m33 = 1;

    public void loadIdentity() {
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = m30 = m31 = m32 = 0;
        m00 = m11 = m22 = m33 = 1;
    }

    /**
     * Reads 16 values, row by row when rowMajor, else column by column.
     */
    public void set(float[] m, boolean rowMajor) {
        if (rowMajor) {
            m00 = m[0]; m01 = m[1]; m02 = m[2]; m03 = m[3];
            m10 = m[4]; m11 = m[5]; m12 = m[6]; m13 = m[7];
            m20 = m[8]; m21 = m[9]; m22 = m[10]; m23 = m[11];
            m30 = m[12]; m31 = m[13]; m32 = m[14]; m33 = m[15];
        } else {
            m00 = m[0]; m10 = m[1]; m20 = m[2]; m30 = m[3];
            m01 = m[4]; m11 = m[5]; m21 = m[6]; m31 = m[7];
            m02 = m[8]; m12 = m[9]; m22 = m[10]; m32 = m[11];
            m03 = m[12]; m13 = m[13]; m23 = m[14]; m33 = m[15];
        }
    }

    /**
     * Sets the diagonal scale entries only.
     */
    public void setScale(float x, float y, float z) {
        m00 = x;
        m11 = y;
        m22 = z;
    }

    /**
     * Replaces the upper 3x3 with the rotation of q.
     */
    public void setRotationQuaternion(Quaternion q) {
        float x = q.x, y = q.y, z = q.z, w = q.w;
        m00 = 1 - 2 * (y * y + z * z);
        m01 = 2 * (x * y - w * z);
        m02 = 2 * (x * z + w * y);
        m10 = 2 * (x * y + w * z);
        m11 = 1 - 2 * (x * x + z * z);
        m12 = 2 * (y * z - w * x);
        m20 = 2 * (x * z - w * y);
        m21 = 2 * (y * z + w * x);
        m22 = 1 - 2 * (x * x + y * y);
    }

    /**
     * Transforms the point v (w = 1) into store; store may be v.
     */
    public Vector3f mult(Vector3f v, Vector3f store) {
        if (store == null) store = new Vector3f();
        float x = v.x, y = v.y, z = v.z;
        return store.set(
                m00 * x + m01 * y + m02 * z + m03,
                m10 * x + m11 * y + m12 * z + m13,
                m20 * x + m21 * y + m22 * z + m23);
    }

    /**
     * Transforms the direction v (w = 0) into store; store may be v.
     */
    public Vector3f multNormal(Vector3f v, Vector3f store) {
        if (store == null) store = new Vector3f();
        float x = v.x, y = v.y, z = v.z;
        return store.set(
                m00 * x + m01 * y + m02 * z,
                m10 * x + m11 * y + m12 * z,
                m20 * x + m21 * y + m22 * z);
    }
}
