/*
 * Keeps one column-major float[16] and offers products, point and direction transforms, inversion,
 * and TRS composition and decomposition on it. Products and inversion compute into a per-thread
 * scratch array and then copy the result, so out, this and in may be the same object.
 * Decomposition takes translation from the last column, scale from the column lengths and rotation
 * from the scale-normalized upper 3x3, matching what setTransform writes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;

import java.io.Serializable;

/**
 * A 4x4 float matrix stored column-major like android.opengl.Matrix: element (row r, column c)
 * is m[c * 4 + r], and vectors are columns, so a.mult(b) applies b first and a after it.
 */
public class Matrix4 implements Serializable {
    /**
     * Per-thread scratch for products and inverses, so out may alias an operand without
     * allocating on every call.
     */
    private static final ThreadLocal<float[]> TMP = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            // multiply and invertLocal use this scratch only between reading their operands and
            // copying the result out, and never call each other while holding it.
            return new float[16];
        }
    };

    private final float[] m = new float[16];

    public Matrix4() {
        loadIdentity();
    }

    /**
     * A new column-major identity array.
     */
    public static float[] getIdentityMatrix() {
        float[] out = new float[16];
        out[0] = out[5] = out[10] = out[15] = 1f;
        return out;
    }

    public void loadIdentity() {
        // Indices 0, 5, 10 and 15 are the ones divisible by 5, which is the diagonal of a 16-entry
        // array.
        for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1f : 0f;
    }

    public void copy(Matrix4 other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public void setCollumMajor(float[] columnMajor) {
        System.arraycopy(columnMajor, 0, m, 0, 16);
    }

    public void setCollumMajorQuick(float[] columnMajor) {
        System.arraycopy(columnMajor, 0, m, 0, 16);
    }

    /**
     * Reads 16 values, row by row when rowMajor, else column by column.
     */
    public void set(float[] values, boolean rowMajor) {
        if (rowMajor) {
            // Example: values[1] is row 0, column 1, so it lands in m[4].
            for (int r = 0; r < 4; r++)
                for (int c = 0; c < 4; c++) m[c * 4 + r] = values[r * 4 + c];
        } else {
            System.arraycopy(values, 0, m, 0, 16);
        }
    }

    public void fillColumnMajorFloatArray(float[] out) {
        System.arraycopy(m, 0, out, 0, 16);
    }

    public void fillFloatArray(float[] out, boolean columnMajor) {
        if (columnMajor) {
            System.arraycopy(m, 0, out, 0, 16);
        } else {
            // Transposes into out: m[4] (row 0, column 1) goes to out[1].
            for (int r = 0; r < 4; r++)
                for (int c = 0; c < 4; c++) out[r * 4 + c] = m[c * 4 + r];
        }
    }

    private static void multiply(float[] a, float[] b, float[] out) {
        float[] t = TMP.get();
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                // Row r of a is a[r], a[4 + r], a[8 + r], a[12 + r], and column c of b is b[c * 4]
                // to b[c * 4 + 3]; their dot product is element (r, c).
                t[c * 4 + r] = a[r] * b[c * 4] + a[4 + r] * b[c * 4 + 1] + a[8 + r] * b[c * 4 + 2] + a[12 + r] * b[c * 4 + 3];
            }
        }
        // Copying only after all 16 sums matters when out is a or b: writing out[0] early would
        // change a[0], which row 0 of column 1 still reads.
        System.arraycopy(t, 0, out, 0, 16);
    }

    /**
     * out = this * in. out may be this or in.
     */
    public Matrix4 mult(Matrix4 in, Matrix4 out) {
        if (out == null) out = new Matrix4();
        multiply(m, in.m, out.m);
        return out;
    }

    public Matrix4 multQuick(Matrix4 in, Matrix4 out) {
        return mult(in, out);
    }

    /**
     * this = this * in.
     */
    public Matrix4 multLocal(Matrix4 in) {
        // The current matrix stays on the left, so in is applied to vectors first and the old
        // value of this after it.
        multiply(m, in.m, m);
        return this;
    }

    /**
     * out = this * in, written column-major into out.
     */
    public void multDirectAndQuickCollumMajorOut(Matrix4 in, float[] out) {
        multiply(m, in.m, out);
    }

    /**
     * out = left * this, where left is a column-major array.
     */
    public Matrix4 multCollumMajorMatrix(float[] left, Matrix4 out) {
        // left is applied after this; for example, a view matrix as left on a model matrix gives
        // view * model.
        multiply(left, m, out.m);
        return out;
    }

    /**
     * Transforms the point in (w = 1) into out; out may be in.
     */
    public Vector3 mult(Vector3 in, Vector3 out) {
        if (out == null) out = new Vector3();
        // The components are read before out is written, so out may be in.
        float x = in.getX(), y = in.getY(), z = in.getZ();
        return out.set(
                m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    public Vector3 multQuick(Vector3 in, Vector3 out) {
        return mult(in, out);
    }

    public Vector3 multQuick(float x, float y, float z, Vector3 out) {
        return out.set(
                m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    /**
     * out = this * in as a full 4-component product; out may be in.
     */
    public com.jme3.math.Vector4f multQuick(com.jme3.math.Vector4f in, com.jme3.math.Vector4f out) {
        // Unlike the Vector3 forms, this uses the last row as well, so w comes out as m[3] * x +
        // m[7] * y + m[11] * z + m[15] * w.
        float x = in.x, y = in.y, z = in.z, w = in.w;
        return out.set(
                m[0] * x + m[4] * y + m[8] * z + m[12] * w,
                m[1] * x + m[5] * y + m[9] * z + m[13] * w,
                m[2] * x + m[6] * y + m[10] * z + m[14] * w,
                m[3] * x + m[7] * y + m[11] * z + m[15] * w);
    }

    /**
     * Turns x, y, z of in by the upper 3x3 (no translation); w is kept.
     */
    public com.jme3.math.Vector4f multNormalQuick(com.jme3.math.Vector4f in, com.jme3.math.Vector4f out) {
        float x = in.x, y = in.y, z = in.z;
        return out.set(
                m[0] * x + m[4] * y + m[8] * z,
                m[1] * x + m[5] * y + m[9] * z,
                m[2] * x + m[6] * y + m[10] * z,
                in.w);
    }

    /**
     * Transforms the direction in (w = 0): rotation and scale only.
     */
    public Vector3 multNormal(Vector3 in, Vector3 out) {
        if (out == null) out = new Vector3();
        float x = in.getX(), y = in.getY(), z = in.getZ();
        return out.set(
                m[0] * x + m[4] * y + m[8] * z,
                m[1] * x + m[5] * y + m[9] * z,
                m[2] * x + m[6] * y + m[10] * z);
    }

    public Vector3 multNormalQuick(Vector3 in, Vector3 out) {
        return multNormal(in, out);
    }

    /**
     * Inverts in place. A singular matrix is left unchanged.
     */
    public Matrix4 invertLocal() {
        float[] inv = TMP.get();
        // invertM writes into the scratch, not into m, so a failed inversion, such as one caused
        // by a zero scale on any axis, leaves m intact.
        if (android.opengl.Matrix.invertM(inv, 0, m, 0)) System.arraycopy(inv, 0, m, 0, 16);
        return this;
    }

    /**
     * Sets translation * rotation * scale.
     */
    public void setTransform(float px, float py, float pz, float sx, float sy, float sz, Quaternion rotation) {
        float w = rotation.getW(), x = rotation.getX(), y = rotation.getY(), z = rotation.getZ();
        // These are the products shared by the standard rotation matrix of a unit quaternion.
        float xx = x * x, yy = y * y, zz = z * z, xy = x * y, xz = x * z, yz = y * z, wx = w * x, wy = w * y, wz = w * z;
        // Each rotation column is multiplied by its axis scale, giving T * R * S. With the
        // identity rotation (w 1) the diagonal is sx, sy, sz. A 90 degree turn about z (w = z =
        // 0.7071) gives m[0] 0, m[1] sx, m[4] -sy and m[5] 0, so x maps to y.
        m[0] = (1 - 2 * (yy + zz)) * sx;
        m[1] = 2 * (xy + wz) * sx;
        m[2] = 2 * (xz - wy) * sx;
        m[3] = 0;
        m[4] = 2 * (xy - wz) * sy;
        m[5] = (1 - 2 * (xx + zz)) * sy;
        m[6] = 2 * (yz + wx) * sy;
        m[7] = 0;
        m[8] = 2 * (xz + wy) * sz;
        m[9] = 2 * (yz - wx) * sz;
        m[10] = (1 - 2 * (xx + yy)) * sz;
        m[11] = 0;
        m[12] = px;
        m[13] = py;
        m[14] = pz;
        m[15] = 1;
    }

    /**
     * The transform's global position, rotation and scale, each only when its flag is set.
     */
    public void setTransform(Transform transform, boolean position, boolean rotation, boolean scale) {
        // A part whose flag is false stays at the value made here: a new Vector3 for position, a
        // new Quaternion for rotation, and 1 on every axis for scale.
        Vector3 p = new Vector3(), s = new Vector3(1);
        Quaternion r = new Quaternion();
        if (position) transform.getGlobalPosition(p);
        if (rotation) transform.getGlobalRotation(r);
        if (scale) transform.getGlobalScale(s);
        setTransform(p, r, s);
    }

    public void setTransform(Vector3 position, Quaternion rotation, Vector3 scale) {
        setTransform(position.getX(), position.getY(), position.getZ(), scale.getX(), scale.getY(), scale.getZ(), rotation);
    }

    public void setTransform(Vector3 position, Vector3 scale, Quaternion rotation) {
        setTransform(position, rotation, scale);
    }

    public void setTransform(Vector3 position, Quaternion rotation) {
        setTransform(position.getX(), position.getY(), position.getZ(), 1, 1, 1, rotation);
    }

    public void setTransform(Quaternion rotation) {
        setTransform(0, 0, 0, 1, 1, 1, rotation);
    }

    public void setTransform(float px, float py, float pz, Vector3 scale) {
        // No rotation: the identity is loaded and only the diagonal and the translation are set.
        loadIdentity();
        m[0] = scale.getX();
        m[5] = scale.getY();
        m[10] = scale.getZ();
        m[12] = px;
        m[13] = py;
        m[14] = pz;
    }

    public Vector3 toTranslationVector(Vector3 out) {
        return out.set(m[12], m[13], m[14]);
    }

    public float toTranslationVectorX() {
        return m[12];
    }

    public float toTranslationVectorY() {
        return m[13];
    }

    public float toTranslationVectorZ() {
        return m[14];
    }

    /**
     * Scale is the length of each basis column.
     */
    public float toScaleX() {
        // Example: a column (0, 3, 4) has length 5, and a negative scale comes back positive.
        return (float) Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
    }

    public float toScaleY() {
        return (float) Math.sqrt(m[4] * m[4] + m[5] * m[5] + m[6] * m[6]);
    }

    public float toScaleZ() {
        return (float) Math.sqrt(m[8] * m[8] + m[9] * m[9] + m[10] * m[10]);
    }

    public Vector3 toScaleVector(Vector3 out) {
        return out.set(toScaleX(), toScaleY(), toScaleZ());
    }

    /**
     * The rotation part, with the scale divided out of each column first.
     */
    public Quaternion toRotationQuat(Quaternion out) {
        float sx = toScaleX(), sy = toScaleY(), sz = toScaleZ();
        // A zero-length column would divide by zero, so it is divided by 1 and left as it is.
        if (sx == 0) sx = 1;
        if (sy == 0) sy = 1;
        if (sz == 0) sz = 1;
        // The three normalized columns are passed in order as the rotation's x, y and z axes.
        out.fromAxes(m[0] / sx, m[1] / sx, m[2] / sx, m[4] / sy, m[5] / sy, m[6] / sy, m[8] / sz, m[9] / sz, m[10] / sz);
        return out;
    }

    @Override
    public Matrix4 clone() {
        Matrix4 c = new Matrix4();
        c.copy(this);
        return c;
    }
}
