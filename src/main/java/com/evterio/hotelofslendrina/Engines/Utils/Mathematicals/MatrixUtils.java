/*
 * Wraps android.opengl.Matrix for 4x4 column-major float[16] transforms. translate, rotate and
 * scale each post-multiply the given matrix in place (m = m * T), so the transform called last
 * acts on the object first: translate then rotate spins the object about its own origin before
 * moving it. Rotations turn a quaternion into a matrix, by default in OpenGL coordinates, and pass
 * it to multiply, which below API level 23 first copies its left operand into a per-thread scratch
 * array.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Mathematicals;

import android.opengl.Matrix;
import android.os.Build;

import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import javax.vecmath.Quat4f;

public class MatrixUtils {

    /**
     * Per-thread rotation scratch, overwritten by each rotate call that takes no rotMat. It must
     * stay separate from TMP_OUTPUT: below API 23 multiply copies m into TMP_OUTPUT while this
     * array is still being read as the right operand.
     */
    private static final ThreadLocal<float[]> ROTATION_MATRIX_TL = new ThreadLocal<float[]>() {
        protected float[] initialValue() {
            return new float[16];
        }
    };

    private static final ThreadLocal<float[]> TMP_OUTPUT = new ThreadLocal<float[]>() {
        protected float[] initialValue() {
            return new float[16];
        }
    };

    public static void setIdentity(float[] mat) {
        Matrix.setIdentityM(mat, 0);
    }

    public static void translate(float[] m, Vector3 translation) {
        Matrix.translateM(m, 0, translation.getX(), translation.getY(), translation.getZ());
    }

    public static void translate(float[] m, float translation) {
        Matrix.translateM(m, 0, translation, translation, translation);
    }

    public static void translate(float[] m, float x, float y, float z) {
        Matrix.translateM(m, 0, x, y, z);
    }

    public static void rotate(float[] m, Quaternion rotation) {
        float[] rotMat = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, true);
        multiply(m, m, rotMat);
    }
    public static void rotate(float[] m, Quat4f rotation) {
        float[] rotMat = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, true);
        multiply(m, m, rotMat);
    }

    public static void rotate(float[] m, Quaternion rotation, boolean useOpenGlCoordinates) {
        float[] rotMat = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, useOpenGlCoordinates);
        multiply(m, m, rotMat);
    }

    public static void rotate(float[] m, Quat4f rotation, boolean useOpenGlCoordinates) {
        float[] rotMat = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, useOpenGlCoordinates);
        multiply(m, m, rotMat);
    }

    /**
     * The caller's rotMat receives the rotation matrix and keeps it after the call; it needs at
     * least 16 entries.
     */
    public static void rotate(float[] m, float[] rotMat, Quaternion rotation) {
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, true);
        multiply(m, m, rotMat);
    }
    public static void rotate(float[] m, float[] rotMat, Quat4f rotation) {
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, true);
        multiply(m, m, rotMat);
    }

    public static void rotate(float[] m, float[] rotMat, Quaternion rotation, boolean useOpenGlCoordinates) {
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, useOpenGlCoordinates);
        multiply(m, m, rotMat);
    }

    public static void rotate(float[] m, float[] rotMat, Quat4f rotation, boolean useOpenGlCoordinates) {
        Mathf.convertQuaternionToMatrix4f(rotation, rotMat, useOpenGlCoordinates);
        multiply(m, m, rotMat);
    }

    public static void scale(float[] m, Vector3 scale) {
        Matrix.scaleM(m, 0, scale.getX(), scale.getY(), scale.getZ());
    }

    public static void scale(float[] m, float scale) {
        Matrix.scaleM(m, 0, scale, scale, scale);
    }

    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    /**
     * Computes output = v1 * v2. Below API 23 v1 is copied first, so output may be the same array
     * as v1, which is how every rotate overload calls it.
     */
    public static void multiply(float[] output, float[] v1, float[] v2) {
        if (Build.VERSION.SDK_INT < 23) {
            // Older multiplyMM does not support the output overlapping an input
            float[] tmp = TMP_OUTPUT.get();
            copy(v1, tmp);
            Matrix.multiplyMM(output, 0, tmp, 0, v2, 0);
        } else {
            Matrix.multiplyMM(output, 0, v1, 0, v2, 0);
        }
    }

    public static void multiply(float[] outputAndV2, float[] v2) { // m1 = m1 * m2
        if (Build.VERSION.SDK_INT < 23) {
            float[] tmp = TMP_OUTPUT.get();
            copy(outputAndV2, tmp);
            Matrix.multiplyMM(outputAndV2, 0, tmp, 0, v2, 0);
        } else {
            Matrix.multiplyMM(outputAndV2, 0, outputAndV2, 0, v2, 0);
        }
    }

    /**
     * Identity goes in first: if invertM finds the input singular it returns false without
     * writing, so output holds identity instead of stale data. That boolean is not passed on to
     * the caller.
     */
    public static void invert(float[] input, float[] output) {
        Matrix.setIdentityM(output, 0);
        Matrix.invertM(output, 0, input, 0);
    }

    /**
     * Copies input.length floats, so output must be at least that long.
     */
    public static void copy(float[] input, float[] output) {
        System.arraycopy(input, 0, output, 0, input.length);
    }

    /**
     * Exact comparison with no tolerance over v1.length entries; any null argument, even both,
     * gives false, and NaN entries never match.
     */
    public static boolean equals(float[] v1, float[] v2) {
        if (v1 == null || v2 == null) return false;
        for (int i = 0; i < v1.length; i++) if (v1[i] != v2[i]) return false;
        return true;
    }

    public static float[] cloneMatrix(float[] mat) {
        float[] out = new float[mat.length];
        MatrixUtils.copy(mat, out);
        return out;
    }

    public static String toStringInline(float[] mat) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < mat.length; i++) {
            t.append(mat[i]);
            t.append(" ");
        }
        return t.toString();
    }

    /**
     * Puts each element on its own line with a trailing space, in storage order, which for
     * column-major matrices runs column by column rather than as a 4x4 grid.
     */
    public static String toString(float[] mat) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < mat.length; i++) {
            if (i > 0) t.append("\n");
            t.append(mat[i]);
            t.append(" ");
        }
        return t.toString();
    }
}
