/*
 * Collects the nearest hit of a Bullet ray test and adds texture coordinates when the hit lies on
 * a model collider. The constructor copies the ray's world start and end. During the test the
 * collision world calls addSingleResult for each candidate no farther than the current closest
 * fraction. Each such call overwrites the hit point, normals, object, shape and fraction with that
 * candidate. For a triangle on a Model collider it also moves that triangle into world space and
 * computes the UV at the hit point, using a per-thread scratch Matrix4.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

import com.FromITsMagic.Layers.Layer;
import com.bulletphysics.collision.broadphase.BroadphaseProxy;
import com.FromITsMagic.Dispatch.CollisionWorld;
import com.bulletphysics.linearmath.Transform;
import com.bulletphysics.linearmath.VectorUtil;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.RayTriangleMath;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * Each instance serves one ray test, and its public hit fields are read after rayTest returns.
 */
public class ClosestRayResultCallback extends CollisionWorld.RayResultCallback {

    /**
     * One scratch matrix per thread, so ray tests on different threads never share it and no
     * matrix is allocated per hit.
     */
    private static final ThreadLocal<Matrix4> matrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Segment endpoints in world space, copied in the constructor; addSingleResult interpolates
     * between them to place the hit point.
     */
    public final Vector3f rayFromWorld = new Vector3f();

    public final Vector3f rayToWorld = new Vector3f();

    /**
     * Unit normal of the latest accepted hit in world space, rotated by the object's basis when
     * Bullet reports it in local space.
     */
    public final Vector3f hitNormalWorld = new Vector3f();

    /**
     * The reported normal, normalized but never rotated, so it equals hitNormalWorld when the
     * result already comes in world space.
     */
    public final Vector3f hitNormalLocal = new Vector3f();

    /**
     * World hit point: a ray from (0,0,0) to (0,0,10) with a hit at fraction 0.25 gives (0,0,2.5).
     */
    public final Vector3f hitPointWorld = new Vector3f();


    /**
     * UV at the hit point on a model triangle, reset to (0,0) on every result. hitUV0 to hitUV2
     * hold the three corner UVs and are written only when the UV lookup succeeds, so otherwise
     * they keep the values of an earlier hit.
     */
    public final Vector2 hitFaceUV = new Vector2();
    public final Vector2 hitUV0 = new Vector2();
    public final Vector2 hitUV1 = new Vector2();
    public final Vector2 hitUV2 = new Vector2();

    public ClosestRayResultCallback(Layer layer,Vector3f rayFromWorld, Vector3f rayToWorld)
    {
        // Stores the layer into the inherited field and copies both endpoints by value, so later
        // changes to the caller's vectors do not move this ray.
        this.layer = layer;
        this.rayFromWorld.set(rayFromWorld);
        this.rayToWorld.set(rayToWorld);
    }

    /**
     * Defers entirely to the base class's filtering.
     */
    @Override
    public boolean needsCollision(BroadphaseProxy proxy0){
        return super.needsCollision(proxy0);
    }
    @Override
    public float addSingleResult(CollisionWorld.LocalRayResult rayResult,
                                  boolean normalInWorldSpace)
    {
        // caller already does the filter on the closestHitFraction
        if (!(rayResult.hitFraction <= closestHitFraction)) {
            // The negated comparison also rejects a NaN fraction, because NaN <= x is false.
            throw new AssertionError();
        }
        VectorUtil.setInterpolate3(hitPointWorld,rayFromWorld,rayToWorld, rayResult.hitFraction);

        // Each accepted result replaces the previous one; the check above keeps the fractions
        // non-increasing, so after the test these fields describe the nearest hit.
        closestHitFraction = rayResult.hitFraction;
        collisionObject = rayResult.collisionObject;
        collisionShape = rayResult.collisionShape;
        if (normalInWorldSpace)
        {
            hitNormalWorld.set(rayResult.hitNormalLocal);
            hitNormalWorld.normalize();
            hitNormalLocal.set(rayResult.hitNormalLocal);
            hitNormalLocal.normalize();
        }
        else
        {
            hitNormalWorld.set(rayResult.hitNormalLocal);
            // A fresh Transform is allocated per call, and only its rotation basis is applied, so
            // the object's translation does not affect the normal.
            Transform colWTransform = collisionObject.getWorldTransform(new Transform());
            Matrix3f rotation = colWTransform.basis;
            rotation.transform(hitNormalWorld);
            hitNormalWorld.normalize();
            hitNormalLocal.set(rayResult.hitNormalLocal);
            hitNormalLocal.normalize();
        }
        // set some stuff not handled in original bullet code
        hitFaceUV.set(0.0f);
        // Any exception in the UV lookup is printed and swallowed, so the hit recorded above is
        // still kept and its fraction returned.
        try {
            if(rayResult.localShapeInfo != null){
                // triangleIndex picks the triangle in the collider's vertex data. The lookup goes
                // on only if the shape's user pointer is a Model collider with a collision Vertex,
                // collision vertices, a game object and a master parent.
                int ti = rayResult.localShapeInfo.triangleIndex;
                int shapePart = rayResult.localShapeInfo.shapePart;
                if(rayResult.collisionShape != null){
                    Object data = rayResult.collisionShape.getUserPointer();
                    if(data instanceof Collider){
                        Collider collider = (Collider) data;
                        if(collider.getShape() == Collider.Type.Model){
                            Vertex vertex = collider.getCollisionVertex();
                            if(vertex != null){
                                if(collider.getCollisionVertices() != null){
                                    if(collider.gameObject != null){
                                        if(collider.gameObject.masterParent != null){
                                            Vector3Buffer buffer = new Vector3Buffer(collider.getCollisionVertices());
                                            // A triangle index at or beyond the triangle count
                                            // skips the UV step, leaving hitFaceUV at (0,0).
                                            if(vertex.getTrianglesCount() > ti){
                                                Point3 triangle = vertex.getTriangleAt(ti);

                                                // Corner positions come from the collision vertex
                                                // buffer and corner UVs from the Vertex, both
                                                // indexed by the triangle's three vertex indices.
                                                Vector3 aa = buffer.get(triangle.x);
                                                Vector3 bb = buffer.get(triangle.y);
                                                Vector3 cc = buffer.get(triangle.z);
                                                Vector2 aau = vertex.getUVAt(triangle.x);
                                                Vector2 bbu = vertex.getUVAt(triangle.y);
                                                Vector2 ccu = vertex.getUVAt(triangle.z);
                                                Matrix4 matrix4 = this.matrix4.get();
                                                // Each corner is transformed by the master parent's
                                                // transform and written back into its own vector, so
                                                // the triangle is in the same space as the world hit
                                                // point.
                                                matrix4.setTransform(collider.gameObject.masterParent.transform,true,true,false);
                                                matrix4.multQuick(aa,aa);
                                                matrix4.multQuick(bb,bb);
                                                matrix4.multQuick(cc,cc);
                                                // calculateUV receives the world corners, the world
                                                // hit point and the corner UVs, and writes the UV at
                                                // the hit into hitFaceUV.
                                                RayTriangleMath.calculateUV(aa,bb,cc,new Vector3(hitPointWorld),aau,bbu,ccu,hitFaceUV);
                                                hitUV0.set(aau);
                                                hitUV1.set(bbu);
                                                hitUV2.set(ccu);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns the accepted fraction.
        return rayResult.hitFraction;
    }
}
