/*
 * Mutable three-component float vector used for positions, directions and normals. Values pass
 * between this type and jME Vector3f, javax.vecmath Vector3f, jME Vector4f and float arrays, and
 * to and from JSON through one shared Gson limited to exposed fields. Geometry helpers build on
 * each other: signedAngle uses lengthF, dot and cross, and normalize copies before calling
 * normalizeLocal. The out-taking methods compute every component before calling set, so passing
 * this or the other operand as out gives the right result.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

/**
 * A float vector with 3 components. Methods ending in Local change this vector and return it;
 * the others leave it unchanged and write into a new vector or the given out.
 */
public class Vector3 implements Serializable {
    /**
     * Shared by every instance, since Gson instances are thread-safe once built. Only the exposed
     * x, y and z are serialized.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Private here, unlike Vector2 and Vector4, so outside code reads and writes through the
     * getters and setters.
     */
    @Expose
    private float x, y, z;

    public Vector3() {
    }

    public Vector3(float a) {
        x = y = z = a;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copy constructor. A null v throws NullPointerException because set reads its fields.
     */
    public Vector3(Vector3 v) {
        set(v);
    }

    public Vector3(javax.vecmath.Vector3f v) {
        set(v);
    }

    /**
     * Reads the first three values.
     */
    public Vector3(float[] xyz) {
        // Any values past index 2 are ignored, and an array shorter than three throws
        // ArrayIndexOutOfBoundsException.
        this(xyz[0], xyz[1], xyz[2]);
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

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 set(float a) {
        return set(a, a, a);
    }

    public Vector3 set(Vector3 v) {
        return set(v.x, v.y, v.z);
    }

    public Vector3 set(com.jme3.math.Vector3f v) {
        return set(v.x, v.y, v.z);
    }

    public Vector3 set(javax.vecmath.Vector3f v) {
        return set(v.x, v.y, v.z);
    }

    /**
     * Exact comparisons. Use equally(Vector3, float) when the values come from arithmetic that may
     * round.
     */
    public boolean equally(float x, float y, float z) {
        return this.x == x && this.y == y && this.z == z;
    }

    public boolean equally(float a) {
        return equally(a, a, a);
    }

    public boolean equally(Vector3 v) {
        // A null argument gives false instead of throwing.
        return v != null && equally(v.x, v.y, v.z);
    }

    public boolean equally(javax.vecmath.Vector3f v) {
        return v != null && equally(v.x, v.y, v.z);
    }

    /**
     * True when every component differs from v's by at most tolerance.
     */
    public boolean equally(Vector3 v, float tolerance) {
        // The bound is inclusive: (0, 0, 0) against (0.005, 0, 0) is true with tolerance 0.01 and
        // false with 0.001. There is no null check, so a null v throws.
        return Math.abs(x - v.x) <= tolerance && Math.abs(y - v.y) <= tolerance && Math.abs(z - v.z) <= tolerance;
    }

    public Vector3 addLocal(float x, float y, float z) {
        return set(this.x + x, this.y + y, this.z + z);
    }

    public Vector3 addLocal(float a) {
        return addLocal(a, a, a);
    }

    public Vector3 addLocal(Vector3 v) {
        return addLocal(v.x, v.y, v.z);
    }

    /**
     * Adds v * scale to this vector.
     */
    public Vector3 addLocal(Vector3 v, float scale) {
        // Scaled add. Example: (1, 0, 0) plus (0, 2, 0) scaled by 0.5 gives (1, 1, 0).
        return addLocal(v.x * scale, v.y * scale, v.z * scale);
    }

    /**
     * Adds (x, y, z) * scale to this vector.
     */
    public Vector3 addLocal(float x, float y, float z, float scale) {
        return addLocal(x * scale, y * scale, z * scale);
    }

    /**
     * Adds v * scale to this vector, in place like addLocal(Vector3, float).
     */
    public Vector3 add(Vector3 v, float scale) {
        return addLocal(v, scale);
    }

    public Vector3 add(Vector3 v, Vector3 out) {
        // The sums are evaluated before out.set runs, so out may be this or v.
        return out.set(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 subLocal(float x, float y, float z) {
        return set(this.x - x, this.y - y, this.z - z);
    }

    public Vector3 subLocal(float a) {
        return subLocal(a, a, a);
    }

    public Vector3 subLocal(Vector3 v) {
        return subLocal(v.x, v.y, v.z);
    }

    public Vector3 sub(Vector3 v) {
        // Allocates a new vector on every call. sub(v, out) lets a caller reuse one instead.
        return sub(v, new Vector3());
    }

    public Vector3 sub(Vector3 v, Vector3 out) {
        return out.set(x - v.x, y - v.y, z - v.z);
    }

    public Vector3 mulLocal(float a) {
        return set(x * a, y * a, z * a);
    }

    public Vector3 mul(float a) {
        return new Vector3(x * a, y * a, z * a);
    }

    public Vector3 mul(float a, Vector3 out) {
        return out.set(x * a, y * a, z * a);
    }

    public Vector3 divLocal(float a) {
        // Division follows float rules: dividing by 0 makes nonzero components infinite and zero
        // components NaN.
        return set(x / a, y / a, z / a);
    }

    public Vector3 invertLocal() {
        return set(-x, -y, -z);
    }

    /**
     * Moves toward to by the factor t (0 keeps this, 1 gives to).
     */
    public Vector3 lerpLocal(Vector3 to, float t) {
        // t is not clamped, so values outside 0..1 extrapolate. From (0, 0, 0) to (10, 0, 0), t =
        // 0.25 gives (2.5, 0, 0) and t = 2 gives (20, 0, 0).
        return set(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    public float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public static float dot(Vector3 a, Vector3 b) {
        return a.dot(b);
    }

    /**
     * Right-handed cross product, this × v.
     */
    public Vector3 cross(Vector3 v) {
        return cross(v, new Vector3());
    }

    public Vector3 cross(Vector3 v, Vector3 out) {
        // All three arguments are evaluated before set, so out may be this or v. Example: (1, 0,
        // 0) × (0, 1, 0) = (0, 0, 1).
        return out.set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public static Vector3 crossProduct(Vector3 a, Vector3 b) {
        return a.cross(b, new Vector3());
    }

    public static Vector3 crossProduct(Vector3 a, Vector3 b, Vector3 out) {
        return a.cross(b, out);
    }

    /**
     * Face normal (v1 - v0) × (v2 - v0), not normalized, so counter-clockwise triangles face the
     * viewer. Its length is twice the triangle's area.
     */
    public static Vector3 triangleNormal(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 out) {
        return triangleNormal(v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, out);
    }

    public static Vector3 triangleNormal(com.jme3.math.Vector3f v0, com.jme3.math.Vector3f v1, com.jme3.math.Vector3f v2) {
        return triangleNormal(v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, new Vector3());
    }

    private static Vector3 triangleNormal(float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, Vector3 out) {
        // a and b are the two edges leaving v0, and their cross product is the normal. Example: v0
        // (0,0,0), v1 (1,0,0), v2 (0,1,0) gives (0, 0, 1), whose length 1 is twice the area 0.5.
        float ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
        float bx = x2 - x0, by = y2 - y0, bz = z2 - z0;
        return out.set(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
    }

    public float lengthF() {
        // Square root of sqrtLength. Example: (3, 4, 0) gives 25, then 5.
        return (float) Math.sqrt(sqrtLength());
    }

    /**
     * Squared length, without the square root.
     */
    public float sqrtLength() {
        return x * x + y * y + z * z;
    }

    public static float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Leaves a zero vector unchanged.
     */
    public Vector3 normalizeLocal() {
        float l = sqrtLength();
        // Skips an exactly unit vector to save a square root, and a zero vector to avoid dividing
        // by zero. A nearly unit vector is still rescaled.
        if (l != 1f && l != 0f) mulLocal(1f / (float) Math.sqrt(l));
        return this;
    }

    public Vector3 normalize() {
        // Works on a copy, so this vector keeps its value.
        return clone().normalizeLocal();
    }

    public float distance(float x, float y, float z) {
        return (float) Math.sqrt(sqrtDistance(x, y, z));
    }

    public float distance(Vector3 v) {
        return distance(v.x, v.y, v.z);
    }

    /**
     * Squared distance, without the square root.
     */
    public float sqrtDistance(float x, float y, float z) {
        float dx = this.x - x, dy = this.y - y, dz = this.z - z;
        // Returning the squared value avoids the square root when only ordering matters, such as
        // comparing against a radius squared.
        return dx * dx + dy * dy + dz * dz;
    }

    public float sqrtDistance(Vector3 v) {
        return sqrtDistance(v.x, v.y, v.z);
    }

    /**
     * Squared distance on the XZ plane.
     */
    public float sqrtDistanceIgnoreY(float x, float z) {
        float dx = this.x - x, dz = this.z - z;
        // The Y difference is dropped, so points stacked vertically count as the same spot.
        return dx * dx + dz * dz;
    }

    public float sqrtDistanceIgnoreY(Vector3 v) {
        return sqrtDistanceIgnoreY(v.x, v.z);
    }

    /**
     * Angle in degrees from a to b, signed by the side of the plane normal to axis that b lies on
     * (positive when a × b points along axis).
     */
    public static float signedAngle(Vector3 a, Vector3 b, Vector3 axis) {
        // The product of the two lengths is zero when either vector is zero. The angle is then
        // undefined, so the method returns 0.
        float la = a.lengthF() * b.lengthF();
        if (la == 0) return 0;
        // Rounding can push the ratio just past ±1, where acos returns NaN, so the ratio is
        // clamped.
        float cos = Math.max(-1f, Math.min(1f, a.dot(b) / la));
        float angle = (float) Math.toDegrees(Math.acos(cos));
        Vector3 c = a.cross(b);
        // The sign comes from which way a × b points relative to axis. Example: a = (1,0,0), b =
        // (0,0,1) and axis (0,1,0) give a × b = (0,-1,0) and a dot of -1, so 90 becomes -90.
        // Parallel vectors give a zero cross product and a non-negative result.
        return c.dot(axis) < 0 ? -angle : angle;
    }

    public static Vector3 up() {
        // Returns a new instance on every call, so callers may change it.
        return new Vector3(0, 1, 0);
    }

    public static Vector3 clone(Vector3 v) {
        // Copy that returns null for a null argument instead of throwing.
        return v == null ? null : v.clone();
    }

    /**
     * Writes x, y and z into out; its w is left as it is.
     */
    public void fillOut(com.jme3.math.Vector4f out) {
        out.x = x;
        out.y = y;
        out.z = z;
    }

    public javax.vecmath.Vector3f toVector3f() {
        return new javax.vecmath.Vector3f(x, y, z);
    }

    public float[] toArray() {
        return new float[]{x, y, z};
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Malformed JSON is printed and returns null.
     */
    public static Vector3 fromJson(String json) {
        try {
            return GSON.fromJson(json, Vector3.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A scripting wrapper around this vector itself, so changes through it land here.
     */
    public JAVARuntime.Vector3 toJAVARuntime() {
        return new JAVARuntime.Vector3(this);
    }

    @Override
    public Vector3 clone() {
        return new Vector3(x, y, z);
    }

    @Override
    public String toString() {
        return "( " + x + " , " + y + " , " + z + " )";
    }

    public String toString(int decimals) {
        String f = "%." + decimals + "f";
        // Locale.US keeps a dot as the decimal separator whatever the device locale. With decimals
        // 2, 1.5 prints as 1.50. A negative decimals value builds an invalid format, and
        // String.format throws.
        return "( " + String.format(Locale.US, f, x) + " , " + String.format(Locale.US, f, y) + " , " + String.format(Locale.US, f, z) + " )";
    }
}
