/*
 * Mutable quaternion math for rotations. Most methods write into this instance and return it for
 * chaining, while the static and out-parameter forms fill a given object. Euler angles are not
 * stored but derived on demand through EulerAngles, so each Euler getter or setter pays a full
 * conversion. Conversions to vecmath Quat4f and to the scripting wrapper connect it to the rest of
 * the engine.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Quaternion;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import javax.vecmath.Quat4f;

/**
 * A rotation quaternion (w, x, y, z), identity by default. Products are Hamilton products and
 * vectors are turned as q * v * q⁻¹ (right-handed). Euler angles are in degrees, X roll, Y pitch,
 * Z yaw, composed as Z * Y * X, the same order EulerAngles reads them back in.
 */
public class Quaternion implements Serializable {
    /**
     * w starts at 1, so a new instance is the identity; only these four values are stored.
     */
    @Expose
    private float w = 1, x, y, z;

    public Quaternion() {
    }

    public Quaternion(float w, float x, float y, float z) {
        set(w, x, y, z);
    }

    public static Quaternion identity() {
        return new Quaternion();
    }

    public float getW() {
        return w;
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

    public Quaternion set(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Quaternion set(Quaternion q) {
        return set(q.w, q.x, q.y, q.z);
    }

    public Quaternion setIdentity() {
        return set(1, 0, 0, 0);
    }

    public boolean equally(float w, float x, float y, float z) {
        // Exact float comparison: 0 and -0 count as equal, and NaN never does. q and -q, which are
        // the same rotation, compare as different.
        return this.w == w && this.x == x && this.y == y && this.z == z;
    }

    public boolean equally(Quaternion q) {
        return q != null && equally(q.w, q.x, q.y, q.z);
    }

    public boolean equally(Quat4f q) {
        return q != null && equally(q.w, q.x, q.y, q.z);
    }

    public float dot(Quaternion q) {
        return w * q.w + x * q.x + y * q.y + z * q.z;
    }

    /**
     * Scales to unit length. Returns false, leaving the values as they are, when the length is 0,
     * infinite or NaN.
     */
    public boolean normalizeLocal() {
        float n = w * w + x * x + y * y + z * z;
        if (n == 0 || Float.isNaN(n) || Float.isInfinite(n)) return false;
        // A length of exactly 1 skips the square root.
        if (n != 1f) {
            float inv = 1f / (float) Math.sqrt(n);
            set(w * inv, x * inv, y * inv, z * inv);
        }
        return true;
    }

    /**
     * this = this * (qw, qx, qy, qz): the given rotation acts in this rotation's local frame.
     */
    public Quaternion mulLocal(float qw, float qx, float qy, float qz) {
        // All four arguments are evaluated from the old values before set writes, so no temporary
        // is needed. Example: (0,1,0,0) times (0,0,1,0) gives (0,0,0,1), i times j equals k.
        return set(
                w * qw - x * qx - y * qy - z * qz,
                w * qx + x * qw + y * qz - z * qy,
                w * qy - x * qz + y * qw + z * qx,
                w * qz + x * qy - y * qx + z * qw);
    }

    public Quaternion mulLocal(Quaternion q) {
        return mulLocal(q.w, q.x, q.y, q.z);
    }

    /**
     * Rotation of angle degrees about the axis (ax, ay, az), which is normalized here. A zero axis
     * gives identity.
     */
    public static Quaternion createFromAxisAngle(float ax, float ay, float az, float angle, Quaternion out) {
        // A given out is filled and returned; null allocates a new one.
        if (out == null) out = new Quaternion();
        float l = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (l == 0) return out.setIdentity();
        double half = Math.toRadians(angle) * 0.5;
        // Dividing the sine by the length normalizes the axis in the same step. Example: axis
        // (0,0,2) and angle 90 give (0.7071, 0, 0, 0.7071).
        float s = (float) Math.sin(half) / l;
        return out.set((float) Math.cos(half), ax * s, ay * s, az * s);
    }

    public Quaternion fromEuler(float ex, float ey, float ez) {
        // Example: (0, 0, 90) gives cr 1, sr 0, cp 1, sp 0 and cy and sy 0.7071, so the result is
        // (0.7071, 0, 0, 0.7071), 90 degrees about Z.
        double hr = Math.toRadians(ex) * 0.5, hp = Math.toRadians(ey) * 0.5, hy = Math.toRadians(ez) * 0.5;
        double cr = Math.cos(hr), sr = Math.sin(hr);
        double cp = Math.cos(hp), sp = Math.sin(hp);
        double cy = Math.cos(hy), sy = Math.sin(hy);
        return set(
                (float) (cr * cp * cy + sr * sp * sy),
                (float) (sr * cp * cy - cr * sp * sy),
                (float) (cr * sp * cy + sr * cp * sy),
                (float) (cr * cp * sy - sr * sp * cy));
    }

    private Vector3 toEuler() {
        // A new converter for each call.
        EulerAngles e = new EulerAngles();
        e.generateEuler(w, x, y, z);
        return e.vector;
    }

    public float getEulerX() {
        return toEuler().getX();
    }

    public float getEulerY() {
        return toEuler().getY();
    }

    public float getEulerZ() {
        return toEuler().getZ();
    }

    /**
     * Reads all three angles, replaces one and rebuilds the whole rotation, so the stored values
     * come from a round trip through Euler angles.
     */
    public void setEulerX(float v) {
        Vector3 e = toEuler();
        fromEuler(v, e.getY(), e.getZ());
    }

    public void setEulerY(float v) {
        Vector3 e = toEuler();
        fromEuler(e.getX(), v, e.getZ());
    }

    public void setEulerZ(float v) {
        Vector3 e = toEuler();
        fromEuler(e.getX(), e.getY(), v);
    }

    /**
     * out = this * (vx, vy, vz) * this⁻¹. With normalize the rotation uses a unit copy of this, so
     * a quaternion that drifted from unit length does not scale the vector. out may be the input.
     */
    public Vector3 rotateVector(float vx, float vy, float vz, Vector3 out, boolean normalize) {
        float qw = w, qx = x, qy = y, qz = z;
        float n = qw * qw + qx * qx + qy * qy + qz * qz;
        // Only the local copy is normalized; this keeps its values.
        if (normalize && n != 0 && n != 1f) {
            float inv = 1f / (float) Math.sqrt(n);
            qw *= inv;
            qx *= inv;
            qy *= inv;
            qz *= inv;
            n = 1f;
        }
        // t = 2 * (q.xyz × v); v' = v * n + qw * t + q.xyz × t (n is 1 for unit quaternions)
        float tx = 2f * (qy * vz - qz * vy);
        float ty = 2f * (qz * vx - qx * vz);
        float tz = 2f * (qx * vy - qy * vx);
        // Example: q (0.7071,0,0,0.7071) and v (1,0,0) give t (0,1.4142,0) and a result of
        // (0,1,0). Without normalize the length scales with n: q (2,0,0,0) has n 4 and returns v
        // four times longer.
        float rx = vx * (normalize ? 1f : n) + qw * tx + (qy * tz - qz * ty);
        float ry = vy * (normalize ? 1f : n) + qw * ty + (qz * tx - qx * tz);
        float rz = vz * (normalize ? 1f : n) + qw * tz + (qx * ty - qy * tx);
        if (out == null) out = new Vector3();
        return out.set(rx, ry, rz);
    }

    public Vector3 rotateVector(Vector3 in, Vector3 out) {
        return rotateVector(in.getX(), in.getY(), in.getZ(), out, false);
    }

    public Vector3 rotateVector(Vector3 in, Vector3 out, boolean normalize) {
        return rotateVector(in.getX(), in.getY(), in.getZ(), out, normalize);
    }

    /**
     * Sets the rotation that turns local +Z toward direction, keeping local +X horizontal (world
     * +Y is up). A zero direction leaves the rotation unchanged.
     */
    public Quaternion lookToLocal(float dx, float dy, float dz) {
        // A zero or NaN length leaves this unchanged.
        float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (l == 0 || Float.isNaN(l)) return this;
        float fx = dx / l, fy = dy / l, fz = dz / l;
        // right = up × forward
        float rx = fz, ry = 0, rz = -fx;
        float rl = (float) Math.sqrt(rx * rx + rz * rz);
        // A right vector this short means the direction is almost vertical, where up × forward
        // gives no usable direction. Example: (0,1,0) takes -Z as up and gets right (1,0,0).
        if (rl < 1e-6f) {
            // Looking straight up or down: up is taken as -Z or +Z so that right stays +X.
            float uz = fy > 0 ? -1f : 1f;
            rx = -uz * fy;
            ry = uz * fx;
            rz = 0;
            rl = (float) Math.sqrt(rx * rx + ry * ry);
        }
        rx /= rl;
        ry /= rl;
        rz /= rl;
        // up = forward × right
        float ux = fy * rz - fz * ry, uy = fz * rx - fx * rz, uz = fx * ry - fy * rx;
        // Example: direction (1,0,0) gives right (0,0,-1) and up (0,1,0), which fromAxes turns
        // into (0.7071, 0, 0.7071, 0), 90 degrees about Y.
        return fromAxes(rx, ry, rz, ux, uy, uz, fx, fy, fz);
    }

    public Quaternion lookToLocal(Vector3 direction) {
        return lookToLocal(direction.getX(), direction.getY(), direction.getZ());
    }

    public Quaternion lookToLocal(Vector3 from, Vector3 to) {
        return lookToLocal(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
    }

    public Quaternion lookToLocal(Vector3 from, float tx, float ty, float tz) {
        return lookToLocal(tx - from.getX(), ty - from.getY(), tz - from.getZ());
    }

    /**
     * Sets this from an orthonormal rotation matrix given by its columns (the images of X, Y, Z).
     */
    public Quaternion fromAxes(float m00, float m10, float m20, float m01, float m11, float m21, float m02, float m12, float m22) {
        // Picks the branch with the largest s, the trace first and otherwise the largest diagonal
        // term, so every division is by a value well away from zero.
        float tr = m00 + m11 + m22;
        if (tr > 0) {
            float s = (float) Math.sqrt(tr + 1f) * 2f;
            set(0.25f * s, (m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s);
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            set((m21 - m12) / s, 0.25f * s, (m01 + m10) / s, (m02 + m20) / s);
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            set((m02 - m20) / s, (m01 + m10) / s, 0.25f * s, (m12 + m21) / s);
        } else {
            float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
            set((m10 - m01) / s, (m02 + m20) / s, (m12 + m21) / s, 0.25f * s);
        }
        return this;
    }

    /**
     * Spherical interpolation toward to by blend (0 keeps this, 1 gives to), along the shorter
     * arc.
     */
    public Quaternion blendLocal(Quaternion to, float blend) {
        float tw = to.w, tx = to.x, ty = to.y, tz = to.z;
        float cos = dot(to);
        // q and -q are the same rotation; flipping the target when the dot product is negative
        // takes the shorter arc.
        if (cos < 0) {
            cos = -cos;
            tw = -tw;
            tx = -tx;
            ty = -ty;
            tz = -tz;
        }
        float a = 1f - blend, b = blend;
        // Nearly equal rotations use plain linear weights, since sin(theta) would be near zero;
        // normalizeLocal then restores unit length. Example: identity toward 90 degrees about Z at
        // 0.5 gives cos 0.7071, weights 0.5412 each and (0.9239, 0, 0, 0.3827), 45 degrees about
        // Z.
        if (cos < 0.9995f) {
            double theta = Math.acos(cos);
            double sin = Math.sin(theta);
            a = (float) (Math.sin((1 - blend) * theta) / sin);
            b = (float) (Math.sin(blend * theta) / sin);
        }
        set(a * w + b * tw, a * x + b * tx, a * y + b * ty, a * z + b * tz);
        normalizeLocal();
        return this;
    }

    public Quat4f toQuat4f(Quat4f out) {
        // Quat4f takes x, y, z, w in that order, unlike this class's w-first constructor.
        out.set(x, y, z, w);
        return out;
    }

    /**
     * A scripting wrapper around this quaternion itself, so changes through it land here.
     */
    public JAVARuntime.Quaternion toJAVARuntime() {
        return new JAVARuntime.Quaternion(this);
    }

    @Override
    public String toString() {
        // Prints w first.
        return "( " + w + " , " + x + " , " + y + " , " + z + " )";
    }

    @Override
    public Quaternion clone() {
        return new Quaternion(w, x, y, z);
    }
}
