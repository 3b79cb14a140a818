package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * Ray-triangle intersection using caller-supplied scratch vectors.
 * <p>
 * Offers a two-sided test ({@link #intersectTriangle}) and a test that ignores back faces
 * ({@link #intersectTriangleBackfaceCulling}). On a hit, the distance t and the barycentric
 * coordinates u and v are written into the tuv vector.
 */
public class RayTriangleIntersection {

    /**
     * Determinant threshold: values closer to 0 than this are treated as 0 (ray parallel to the triangle).
     */
    private static final float EPSILON = 1e-6f;

    private final Vector3 edge1;
    private final Vector3 edge2;
    private final Vector3 tvec;
    private final Vector3 pvec;
    private final Vector3 qvec;

    /**
     * The five vectors are scratch space overwritten by every test call. They must be distinct
     * objects, and one instance must not be used by two threads at once.
     */
    public RayTriangleIntersection(Vector3 edge1, Vector3 edge2, Vector3 tvec, Vector3 pvec, Vector3 qvec) {
        this.edge1 = edge1;
        this.edge2 = edge2;
        this.tvec = tvec;
        this.pvec = pvec;
        this.qvec = qvec;
    }

    // Returns true if the ray intersects with the triangle, otherwise false.
    public boolean intersectTriangle(Ray ray, Vector3 vert0, Vector3 vert1, Vector3 vert2, Vector3 tuv) {
        vert1.sub(vert0, edge1);
        vert2.sub(vert0, edge2);
        ray.getDirection().cross(edge2, pvec);
        float det = edge1.dot(pvec);
        // Two-sided test: a negative det (back face) passes, and multiplying by the negative
        // invDet keeps u and v in the 0..1 range.
        if (det > -EPSILON && det < EPSILON)
            return false;
        float invDet = 1.0f / det;
        ray.getOrigin().sub(vert0, tvec);
        float u = tvec.dot(pvec) * invDet;
        if (u < 0.0f || u > 1.0f) {
            return false;
        }
        tvec.cross(edge1, qvec);
        float v = ray.getDirection().dot(qvec) * invDet;
        if (v < 0.0f || u + v > 1.0f) {
            return false;
        }
        float t = edge2.dot(qvec) * invDet;
        // tuv is written only on a hit. t can be negative when the triangle lies behind the
        // origin.
        tuv.set(t, u, v);
        return true;
    }

    // back culling
    public boolean intersectTriangleBackfaceCulling(Ray ray, Vector3 vert0, Vector3 vert1, Vector3 vert2, Vector3 tuv) {
        vert1.sub(vert0, edge1);
        vert2.sub(vert0, edge2);
        ray.getDirection().cross(edge2, pvec);
        float det = edge1.dot(pvec);
        // Rejects back faces as well as near-parallel rays.
        if (det < EPSILON)
            return false;
        ray.getOrigin().sub(vert0, tvec);
        // u and v stay scaled by det, so a miss never pays for the division. Example: det=2 and
        // raw u=0.5 passes u ≤ det and becomes 0.25 after scaling.
        float u = tvec.dot(pvec);
        if (u < 0.0f || u > det) {
            return false;
        }
        tvec.cross(edge1, qvec);
        float v = ray.getDirection().dot(qvec);
        if (v < 0.0f || u + v > det) {
            return false;
        }
        float t = edge2.dot(qvec);
        float invDet = 1.0f / det;
        t *= invDet;
        u *= invDet;
        v *= invDet;
        tuv.set(t, u, v);
        return true;
    }
}
