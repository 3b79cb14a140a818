/*
 * Ray–triangle intersection and UV interpolation. The three rayTriangleIntersect overloads run the
 * same test and differ only in where intermediate vectors are written and whether (t, u, v) is
 * reported. The calculateUV overloads draw their scratch vectors from per-thread ThreadLocals, so
 * several threads can call them at once without locking.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class RayTriangleMath {
    /**
     * Möller–Trumbore test. It returns t on a hit and Float.NEGATIVE_INFINITY on a miss. t is in
     * multiples of dir's length and is not checked for sign, so a triangle behind the origin gives
     * a negative t. Example: v0=(0,0,0), v1=(1,0,0), v2=(0,1,0), origin (0.25,0.25,1) and dir
     * (0,0,-1) give det=1, u=0.25, v=0.25, t=1.
     */
    public static float rayTriangleIntersect( Ray r, Vector3 v0, Vector3 v1, Vector3 v2) {
        Vector3 v0v1 = v1.sub(v0);
        Vector3 v0v2 = v2.sub(v0);
        // pvec = dir × (v2−v0). It serves both for the determinant and for u below.
        Vector3 pvec = r.rayDirection.dir.cross(v0v2);
        // det is positive only when dir points against (v1-v0)×(v2-v0). This makes the test
        // one-sided, so swapping the vertex winding turns a hit into a miss.
        float det = v0v1.dot(pvec);
    
        if (det < 1e-6) return Float.NEGATIVE_INFINITY; // Ray is parallel to the triangle or hits its back face
        float invDet = (float) (1 / det);
    
        // tvec is the ray origin measured from v0, the frame in which u, v and t are solved.
        Vector3 tvec = r.rayDirection.origin.sub(v0);
        float u = tvec.dot(pvec) * invDet;
        // u and v are the barycentric weights of v1 and v2. The point lies inside the triangle
        // only when u≥0, v≥0 and u+v≤1.
        if (u < 0 || u > 1) return Float.NEGATIVE_INFINITY;
    
        // qvec = tvec × (v1−v0). It yields v here and t in the final line.
        Vector3 qvec = tvec.cross(v0v1);
        float v = r.rayDirection.dir.dot(qvec) * invDet;
        if (v < 0 || u + v > 1) return Float.NEGATIVE_INFINITY;
    
        return v0v2.dot(qvec) * invDet;  // Distance from ray origin to intersection point
    }

    /**
     * Per-thread scratch for calculateUV. tmp1..tmp8 hold the differences and cross products for
     * both forms, tmp9..tmp13 hold the Vector2 weighted sums, and tmp14..tmp18 hold the Vector3
     * sums. Their contents are overwritten on every call on the same thread.
     */
    private static final ThreadLocal<Vector3> tmp1TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    
    private static final ThreadLocal<Vector3> tmp2TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    
    private static final ThreadLocal<Vector3> tmp3TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    
    private static final ThreadLocal<Vector3> tmp4TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp5TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp6TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp7TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp8TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector2> tmp9TL = new ThreadLocal<Vector2>() {
        @Override protected Vector2 initialValue() { return new Vector2(); }
    };
    private static final ThreadLocal<Vector2> tmp10TL = new ThreadLocal<Vector2>() {
        @Override protected Vector2 initialValue() { return new Vector2(); }
    };
    private static final ThreadLocal<Vector2> tmp11TL = new ThreadLocal<Vector2>() {
        @Override protected Vector2 initialValue() { return new Vector2(); }
    };
    private static final ThreadLocal<Vector2> tmp12TL = new ThreadLocal<Vector2>() {
        @Override protected Vector2 initialValue() { return new Vector2(); }
    };
    private static final ThreadLocal<Vector2> tmp13TL = new ThreadLocal<Vector2>() {
        @Override protected Vector2 initialValue() { return new Vector2(); }
    };
    private static final ThreadLocal<Vector3> tmp14TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp15TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp16TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp17TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };
    private static final ThreadLocal<Vector3> tmp18TL = new ThreadLocal<Vector3>() {
        @Override protected Vector3 initialValue() { return new Vector3(); }
    };

    /**
     * Same test, but v0v1, v0v2, pvec and tvec are written into tmp1..tmp4 in that order. The four
     * must be distinct objects, and none may be v0, v1, v2 or the ray's vectors, or a later step
     * reads an overwritten value.
     */
    public static float rayTriangleIntersect(Ray r, Vector3 v0, Vector3 v1, Vector3 v2, final Vector3 tmp1, final Vector3 tmp2, final Vector3 tmp3, final Vector3 tmp4) {
        // Results go straight into the caller's tmp vectors, so after the call tmp1..tmp4 hold
        // v0v1, v0v2, pvec and tvec, unless it returned at the det check.
        Vector3 v0v1 = v1.sub(v0, tmp1);
        Vector3 v0v2 = v2.sub(v0, tmp2);
        Vector3 pvec = r.rayDirection.dir.cross(v0v2, tmp3);
        float det = v0v1.dot(pvec);

        if (det < 1e-6) return Float.NEGATIVE_INFINITY; // Ray is parallel to the triangle or hits its back face
        float invDet = (float) (1 / det);

        Vector3 tvec = r.rayDirection.origin.sub(v0, tmp4);
        float u = tvec.dot(pvec) * invDet;
        if (u < 0 || u > 1) return Float.NEGATIVE_INFINITY;

        // qvec is not taken from the tmp arguments, so the tmp vectors are only the four listed.
        Vector3 qvec = tvec.cross(v0v1);
        float v = r.rayDirection.dir.dot(qvec) * invDet;
        if (v < 0 || u + v > 1) return Float.NEGATIVE_INFINITY;

        float t = v0v2.dot(qvec) * invDet;  // Distance from ray origin to intersection point
        return t;
    }

    /**
     * Like the previous overload, but a hit also stores (t, u, v) in tuv. A miss leaves tuv
     * unchanged.
     */
    public static float rayTriangleIntersect(Ray r, Vector3 v0, Vector3 v1, Vector3 v2, final Vector3 tmp1, final Vector3 tmp2, final Vector3 tmp3, final Vector3 tmp4, Vector3 tuv) {
        Vector3 v0v1 = v1.sub(v0, tmp1);
        Vector3 v0v2 = v2.sub(v0, tmp2);
        Vector3 pvec = r.rayDirection.dir.cross(v0v2, tmp3);
        float det = v0v1.dot(pvec);

        if (det < 1e-6) return Float.NEGATIVE_INFINITY; // Ray is parallel to the triangle or hits its back face
        float invDet = (float) (1 / det);

        Vector3 tvec = r.rayDirection.origin.sub(v0, tmp4);
        float u = tvec.dot(pvec) * invDet;
        if (u < 0 || u > 1) return Float.NEGATIVE_INFINITY;

        Vector3 qvec = tvec.cross(v0v1);
        float v = r.rayDirection.dir.dot(qvec) * invDet;
        if (v < 0 || u + v > 1) return Float.NEGATIVE_INFINITY;

        // With the trace from the first overload, tuv becomes (1, 0.25, 0.25): t in x, u in y and
        // v in z.
        float t = v0v2.dot(qvec) * invDet;  // Distance from ray origin to intersection point
        float d = 1f/det;
        tuv.set(t, u, v);
        return t;
    }

    /**
     * Allocates a new result on every call; pass out to the other overload to avoid that.
     */
    public static Vector2 calculateUV(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 point, Vector2 uv0, Vector2 uv1, Vector2 uv2) {
        return calculateUV(v0,v1,v2,point,uv0,uv1,uv2,new Vector2());
    }

    /**
     * Interpolates uv0..uv2 at point using area ratios. The scratch vectors are per thread, so
     * threads never share them. They are reused by the next call on the same thread, which is why
     * the result is copied into out.
     */
    public static Vector2 calculateUV(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 point, Vector2 uv0, Vector2 uv1, Vector2 uv2, Vector2 out){
        // Calcola le aree sottese tra il punto e ciascun vertice del triangolo
        Vector3 f1 = v0.sub(point, tmp1TL.get());
        // f1..f3 point from point to each vertex. Example with v0=(0,0,0), v1=(1,0,0), v2=(0,1,0)
        // and point (0.25,0.25,0): f1=(-0.25,-0.25,0), f2=(0.75,-0.25,0) and f3=(-0.25,0.75,0).
        // The whole cross product has length 1, and the weights come out 0.5, 0.25 and 0.25.
        Vector3 f2 = v1.sub(point, tmp2TL.get());
        Vector3 f3 = v2.sub(point, tmp3TL.get());

        // Calcola l'area del triangolo intero
        float area = Vector3.crossProduct(v0.sub(v1, tmp4TL.get()), v0.sub(v2, tmp5TL.get())).lengthF();
    
        // Calcola i pesi baricentrici
        float weight1 = Vector3.crossProduct(f2, f3, tmp6TL.get()).lengthF() / area;
        // Each weight is the area of the sub-triangle opposite one vertex divided by the whole
        // area. Example: point == v0 makes f1 zero, so weight2 = weight3 = 0 and weight1 = 1,
        // giving uv0. Lengths are never negative, so for a point outside the triangle the weights
        // sum to more than 1 instead of going negative. A zero-area triangle makes them infinite
        // or NaN.
        float weight2 = Vector3.crossProduct(f3, f1, tmp7TL.get()).lengthF() / area;
        // The cross-product lengths are twice the areas both above and below each division, so the
        // factor of two cancels.
        float weight3 = Vector3.crossProduct(f1, f2, tmp8TL.get()).lengthF() / area;
    
        // Calcola l'UV finale tramite interpolazione baricentrica
        Vector2 uvFinal = uv0.multiply(weight1,tmp9TL.get()).add(uv1.multiply(weight2,tmp10TL.get()), tmp11TL.get()).add(uv2.multiply(weight3, tmp12TL.get()), tmp13TL.get());
    
        // uv0..uv2 are fully read before this copy, so one of them may also be passed as out.
        out.set(uvFinal);
        // The caller's own out is returned, so it stays valid after later calls on the same
        // thread.
        return out;
    }

    /**
     * Allocates a new Vector3 on each call.
     */
    public static Vector3 calculateUV(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 point, Vector3 uv0, Vector3 uv1, Vector3 uv2){
        return calculateUV(v0,v1,v2,point,uv0,uv1,uv2,new Vector3());
    }

    /**
     * Same as the Vector2 form, for three-component UVs. It shares tmp1TL..tmp8TL with that form,
     * which works because neither calls the other.
     */
    public static Vector3 calculateUV(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 point, Vector3 uv0, Vector3 uv1, Vector3 uv2, Vector3 out){
        // Calcola le aree sottese tra il punto e ciascun vertice del triangolo
        Vector3 f1 = v0.sub(point, tmp1TL.get());
        // The steps run in the same order as the Vector2 form, into the same scratch vectors
        // tmp1TL..tmp8TL.
        Vector3 f2 = v1.sub(point, tmp2TL.get());
        Vector3 f3 = v2.sub(point, tmp3TL.get());

        // Calcola l'area del triangolo intero
        float area = Vector3.crossProduct(v0.sub(v1, tmp4TL.get()), v0.sub(v2, tmp5TL.get())).lengthF();
    
        // Calcola i pesi baricentrici
        float weight1 = Vector3.crossProduct(f2, f3, tmp6TL.get()).lengthF() / area;
        float weight2 = Vector3.crossProduct(f3, f1, tmp7TL.get()).lengthF() / area;
        float weight3 = Vector3.crossProduct(f1, f2, tmp8TL.get()).lengthF() / area;
    
        // Calcola l'UV finale tramite interpolazione baricentrica
        Vector3 uvFinal = uv0.mul(weight1,tmp18TL.get()).add(uv1.mul(weight2,tmp14TL.get()), tmp16TL.get()).add(uv2.mul(weight3, tmp15TL.get()), tmp17TL.get());
    
        // uvFinal is tmp17TL's vector, which the next call on this thread overwrites, so it is
        // copied into out. Each multiply and add writes to a scratch vector other than its inputs,
        // so no term is overwritten before it is read.
        out.set(uvFinal);
        return out;
    }
}
