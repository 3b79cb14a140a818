/*
 * Stateless float and int helpers for the engine, each working on its arguments alone, except
 * dpToPx, which reads the system display density. The overloads for quaternion matrices and for
 * buffer-to-vector lists all pass through one shared implementation each.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Mathematicals;

import android.content.res.Resources;

import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

import javax.vecmath.Quat4f;

/**
 * Float math helpers. sin and cos take degrees, sinRad and cosRad radians. The clamps take the
 * limit first: clamp(min, value, max), clampMin(min, value), clampMax(max, value).
 */
public class Mathf {

    /**
     * The min test comes first, so when min is greater than max the result is min: clamp(5, 3, 1)
     * gives 5.
     */
    public static float clamp(float min, float value, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int min, int value, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp01(float value) {
        return clamp(0f, value, 1f);
    }

    public static int clamp0(int value) {
        return value < 0 ? 0 : value;
    }

    public static float clampMin(float min, float value) {
        return value < min ? min : value;
    }

    /**
     * Keeps value at 0 or above.
     */
    public static float clampMin(float value) {
        return value < 0 ? 0 : value;
    }

    public static int clampMin(int min, int value) {
        return value < min ? min : value;
    }

    public static float clampMax(float max, float value) {
        return value > max ? max : value;
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float abs(float v) {
        return Math.abs(v);
    }

    public static int abs(int v) {
        return Math.abs(v);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static float ceil(float v) {
        return (float) Math.ceil(v);
    }

    /**
     * Nearest whole number, halves rounded up.
     */
    public static float round(float v) {
        // Halves go toward positive infinity: 2.5 gives 3, and -2.5 gives floor(-2.0) = -2.
        return (float) Math.floor(v + 0.5f);
    }

    /**
     * Drops the fraction, e.g. -1.7 gives -1 and 1.7 gives 1.
     */
    public static float integerCloserToZero(float v) {
        return (float) (v < 0 ? Math.ceil(v) : Math.floor(v));
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float sinRad(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cosRad(float radians) {
        return (float) Math.cos(radians);
    }

    /**
     * a + (b - a) * t, t clamped to [0, 1]: callers pass a speed times the frame time, and a step
     * larger than the gap ends on b instead of overshooting it.
     */
    public static float lerp(float a, float b, float t) {
        // lerp(0, 10, 0.3) gives 3, and t = 1.5 is clamped to 1, giving 10.
        return a + (b - a) * clamp01(t);
    }

    /**
     * Mixes a and b: blend 0 gives a, 1 gives b.
     */
    public static float blend(float a, float b, float blend) {
        // blend is not clamped, so values outside 0..1 extrapolate: a = 1, b = 3, blend 2 gives -1
        // + 6 = 5.
        return a * (1f - blend) + b * blend;
    }

    /**
     * Maps value from [fromMin, fromMax] to [toMin, toMax], clamping it to the source range first.
     */
    public static float rangeConverter(float value, float fromMin, float fromMax, float toMin, float toMax) {
        // Reversed source ranges work because the clamp uses their min and max. rangeConverter(5,
        // 0, 10, 100, 200) gives 150, and 15 is clamped to 10, giving 200. With from 10 to 0, the
        // value 2 gives 100 + 0.8 * 100 = 180.
        value = clamp(Math.min(fromMin, fromMax), value, Math.max(fromMin, fromMax));
        // A source range of zero width would divide by zero, so it maps straight to toMin.
        if (fromMax == fromMin) return toMin;
        return toMin + (value - fromMin) / (fromMax - fromMin) * (toMax - toMin);
    }

    /**
     * Rounds to the given number of decimals, halves up.
     */
    public static float floatDecimals(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return value;
        // Going through Float.toString rounds the float's shortest decimal form rather than its
        // exact binary value, so 2.675f gives 2.68. The result is converted back to a float.
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    public static String floatToString(float value, int decimals) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * Unparsable text gives def.
     */
    public static float stringToFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    public static float stringToFloat(String s) {
        return stringToFloat(s, 0f);
    }

    /**
     * Unparsable text gives def.
     */
    public static int stringToInt(String s, int def) {
        try {
            // trim lets " 42 " parse, and a null string is caught as a NullPointerException and
            // gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    public static int stringToInt(String s) {
        return stringToInt(s, 0);
    }

    /**
     * Density-independent pixels to pixels for the device's display density.
     */
    public static int dpToPx(int dp) {
        // At density 2.0, 10 dp gives 20 px; at 1.5, 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Writes the rotation matrix of q into out[0..15]: column-major (OpenGL) when
     * useOpenGlCoordinates, else row-major.
     */
    public static void convertQuaternionToMatrix4f(float w, float x, float y, float z, float[] out, boolean useOpenGlCoordinates) {
        // Standard rotation matrix of a quaternion; only a quaternion of length 1 gives a pure
        // rotation.
        float xx = x * x, yy = y * y, zz = z * z, xy = x * y, xz = x * z, yz = y * z, wx = w * x, wy = w * y, wz = w * z;
        float m00 = 1 - 2 * (yy + zz), m01 = 2 * (xy - wz), m02 = 2 * (xz + wy);
        float m10 = 2 * (xy + wz), m11 = 1 - 2 * (xx + zz), m12 = 2 * (yz - wx);
        float m20 = 2 * (xz - wy), m21 = 2 * (yz + wx), m22 = 1 - 2 * (xx + yy);
        // OpenGL reads matrices column-major, so this branch stores the transpose: out[1] holds
        // m10.
        if (useOpenGlCoordinates) {
            out[0] = m00; out[1] = m10; out[2] = m20;
            out[4] = m01; out[5] = m11; out[6] = m21;
            out[8] = m02; out[9] = m12; out[10] = m22;
        } else {
            out[0] = m00; out[1] = m01; out[2] = m02;
            out[4] = m10; out[5] = m11; out[6] = m12;
            out[8] = m20; out[9] = m21; out[10] = m22;
        }
        // The translation and projection slots are cleared and out[15] is set to 1. For example, q
        // = (w 1, x 0, y 0, z 0) gives the identity matrix.
        out[3] = out[7] = out[11] = out[12] = out[13] = out[14] = 0;
        out[15] = 1;
    }

    public static void convertQuaternionToMatrix4f(Quaternion q, float[] out, boolean useOpenGlCoordinates) {
        convertQuaternionToMatrix4f(q.getW(), q.getX(), q.getY(), q.getZ(), out, useOpenGlCoordinates);
    }

    public static void convertQuaternionToMatrix4f(Quat4f q, float[] out, boolean useOpenGlCoordinates) {
        convertQuaternionToMatrix4f(q.w, q.x, q.y, q.z, out, useOpenGlCoordinates);
    }

    /**
     * One Vector3 per packed triple; a trailing partial triple is dropped.
     */
    public static ArrayList<Vector3> ConvertToVector3Array(NativeFloatBuffer buffer) {
        ArrayList<Vector3> list = new ArrayList<>();
        if (buffer == null) return list;
        // A capacity of 7 gives two vectors, and the seventh float is dropped.
        for (int i = 0; i + 2 < buffer.capacity(); i += 3)
            list.add(new Vector3(buffer.get(i), buffer.get(i + 1), buffer.get(i + 2)));
        return list;
    }

    public static ArrayList<Vector3> ConvertToVector3Array(NativeIntBuffer buffer) {
        ArrayList<Vector3> list = new ArrayList<>();
        if (buffer == null) return list;
        for (int i = 0; i + 2 < buffer.capacity(); i += 3)
            list.add(new Vector3(buffer.get(i), buffer.get(i + 1), buffer.get(i + 2)));
        return list;
    }

    public static ArrayList<Vector2> ConvertToVector2Array(NativeFloatBuffer buffer) {
        ArrayList<Vector2> list = new ArrayList<>();
        if (buffer == null) return list;
        // With an odd capacity, the last value is dropped.
        for (int i = 0; i + 1 < buffer.capacity(); i += 2)
            list.add(new Vector2(buffer.get(i), buffer.get(i + 1)));
        return list;
    }
}
