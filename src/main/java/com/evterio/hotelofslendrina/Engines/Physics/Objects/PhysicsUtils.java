/*
 * Casts a ray into a Bullet dynamics world and turns the closest hit into a LaserHit. Both methods
 * build the segment the same way: the ray direction is normalized, scaled by the ray's distance
 * (or by 100000 when that is not positive) and added to the origin. A ClosestRayResultCallback
 * gathers the hit. The hit object's PhysicsController and the shape's Collider then fill the
 * result. traceRay first advances the engine's world by one step, while traceRayRuntime tests the
 * given world as it is, and failures yield null.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

import com.FromITsMagic.Layers.Layer;
import com.FromITsMagic.Layers.LayersController;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngine;

import javax.vecmath.Vector3f;

public class PhysicsUtils {

    /**
     * Per-thread scratch vectors for direction, start and end, reused on every call. The returned
     * LaserHit copies what it needs from them, so later calls do not change it.
     */
    private static final ThreadLocal<Vector3> dirTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3f> posFTL = new ThreadLocal<Vector3f>() {
        @Override
        protected Vector3f initialValue() {
            return new Vector3f();
        }
    };

    private static final ThreadLocal<Vector3f> dirFTL = new ThreadLocal<Vector3f>() {
        @Override
        protected Vector3f initialValue() {
            return new Vector3f();
        }
    };

    /**
     * Returns null for a null ray, direction or world, when nothing is hit, when the hit object
     * has no PhysicsController, or when an exception occurs while reading the hit.
     */
    public static LaserHit traceRay(Ray ray, PhysicsEngine physicsEngine){
        if(ray == null){
            Console.logError("Trying to ray a null Ray");
            return null;
        }
        if(ray.rayDirection == null){
            Console.logError("Trying to ray a null RayDirection");
            return null;
        }
        if(physicsEngine == null || physicsEngine.dynamicsWorld == null){
            Console.logError("Trying to ray a null world");
            return null;
        }
        Vector3 direction = dirTL.get();
        direction.set(ray.rayDirection.dir);

        direction.normalizeLocal();

        // Example: direction (0,0,2) with distance 5 normalizes to (0,0,1) and scales to (0,0,5),
        // so the segment ends 5 units past the origin.
        if(ray.distance > 0){
            direction.mulLocal(ray.distance);
        }
        else{
            direction.mulLocal(100000f);
        }

        Vector3f pos = posFTL.get();
        pos.set(ray.rayDirection.origin.getX(),ray.rayDirection.origin.getY(),ray.rayDirection.origin.getZ());

        Vector3f to = dirFTL.get();
        to.set(pos.x + direction.getX(),pos.y + direction.getY(),pos.z + direction.getZ());

        // A ray with no layer uses the default layer; otherwise the ray layer's physics layer is
        // handed to the callback.
        Layer pLayer = LayersController.DEFAULT_LAYER;
        if(ray.layer != null){
            pLayer = ray.layer.getPhysicsLayer();
        }
        ClosestRayResultCallback rayResultCallback = new ClosestRayResultCallback(pLayer,pos,to);
        // Before the test runs, the callback also receives the dispatcher's layer controller and
        // the world.
        rayResultCallback.set(pLayer, physicsEngine.dynamicsWorld.getDispatcher().getLayerController(), physicsEngine.dynamicsWorld);
        // Changes the shared world: gravity is replaced with a new Vector3 and the world advances
        // one 0.01 step with at most one substep, so bodies may move as a side effect of tracing.
        // Failures here, including assertion errors, are printed and tracing continues.
        physicsEngine.dynamicsWorld.setGravity(new Vector3().toVector3f());
        try {
            physicsEngine.dynamicsWorld.stepSimulation(0.01f,1,0.01f);
        }catch(Exception| AssertionError ex){
            ex.printStackTrace();
        }
        try {
            // Only Exception is caught here, so an AssertionError raised by the callback's
            // ordering check propagates out of this method.
            physicsEngine.dynamicsWorld.rayTest(pos, to, rayResultCallback);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(rayResultCallback.hasHit()){
                // The object's user pointer is cast to PhysicsController; any other type throws,
                // is caught below, and the method returns null.
                PhysicsController physicsController = (PhysicsController) rayResultCallback.collisionObject.getUserPointer();
                if(physicsController != null){
                    GameObject gameObject = physicsController.gameObject;
                    // A hit on an attached object is reported on the object it is attached to,
                    // while colliderObject still names the collider's own game object.
                    if(gameObject.attachedTo != null){
                        gameObject = gameObject.attachedTo;
                    }
                    Collider collider = null;
                    if(rayResultCallback.collisionShape != null) {
                        Object data = rayResultCallback.collisionShape.getUserPointer();
                        if(data instanceof  Collider){
                            collider = (Collider) data;
                        }
                    }
                    LaserHit hit = new LaserHit();
                    hit.point = new Vector3(rayResultCallback.hitPointWorld);
                    // laserNormal is the unit ray direction, copied out of the scratch vector.
                    hit.laserNormal = new Vector3(direction).normalizeLocal();
                    hit.faceNormal = new Vector3(rayResultCallback.hitNormalWorld);
                    hit.faceNormalLocal = new Vector3(rayResultCallback.hitNormalLocal);
                    hit.gameObject = gameObject;
                    // distance holds the fraction along the segment, not world units: 0.5 on a ray
                    // of length 10 means 5 units from the origin.
                    hit.distance = rayResultCallback.closestHitFraction;
                    hit.t = 0.0f;
                    hit.collider = collider;
                    hit.colliderObject = collider != null ? collider.gameObject : null;
                    // uvCoord shares the vector owned by the callback, which is local to this call
                    // and never reused.
                    hit.uvCoord = rayResultCallback.hitFaceUV;

                    return hit;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like traceRay but on the given world, with no gravity change and no step.
     * ray.rayDirection must not be null, because it is not checked here.
     */
    public static LaserHit traceRayRuntime(Ray ray, DynamicsWorld dynamicsWorld){
        if(ray == null){
            Console.logError("Trying to ray a null ray");
            return null;
        }
        if(dynamicsWorld == null){
            Console.logError("Trying to ray a null world");
            return null;
        }
        Vector3 direction = dirTL.get();
        direction.set(ray.rayDirection.dir);

        direction.normalizeLocal();

        if(ray.distance > 0){
            direction.mulLocal(ray.distance);
        }
        else{
            direction.mulLocal(100000f);
        }

        Vector3f pos = posFTL.get();
        pos.set(ray.rayDirection.origin.getX(),ray.rayDirection.origin.getY(),ray.rayDirection.origin.getZ());

        Vector3f to = dirFTL.get();
        to.set(pos.x + direction.getX(),pos.y + direction.getY(),pos.z + direction.getZ());

        Layer pLayer = LayersController.DEFAULT_LAYER;
        if(ray.layer != null){
            pLayer = ray.layer.getPhysicsLayer();
        }
        ClosestRayResultCallback rayResultCallback = new ClosestRayResultCallback(pLayer,pos,to);
        // The dispatcher is cast to the layer-aware CollisionDispatcher; any other dispatcher type
        // throws a ClassCastException out of this method.
        rayResultCallback.set(pLayer,  ((com.FromITsMagic.Dispatch.CollisionDispatcher) dynamicsWorld.getDispatcher()).getLayerController(), dynamicsWorld);
        try {
            dynamicsWorld.rayTest(pos, to, rayResultCallback);
        }catch (Exception | AssertionError e){
            e.printStackTrace();
        }

        try {
            if(rayResultCallback.hasHit()){
                // Builds the result exactly as traceRay does, including storing the fraction as
                // distance.
                PhysicsController physicsController = (PhysicsController) rayResultCallback.collisionObject.getUserPointer();
                if(physicsController != null){
                    GameObject gameObject = physicsController.gameObject;
                    if(gameObject.attachedTo != null){
                        gameObject = gameObject.attachedTo;
                    }
                    Collider collider = null;
                    if(rayResultCallback.collisionShape != null) {
                        Object data = rayResultCallback.collisionShape.getUserPointer();
                        if(data instanceof  Collider){
                            collider = (Collider) data;
                        }
                    }
                    LaserHit hit = new LaserHit();
                    hit.point = new Vector3(rayResultCallback.hitPointWorld);
                    hit.laserNormal = new Vector3(direction).normalizeLocal();
                    hit.faceNormal = new Vector3(rayResultCallback.hitNormalWorld);
                    hit.faceNormalLocal = new Vector3(rayResultCallback.hitNormalLocal);
                    hit.gameObject = gameObject;
                    hit.distance = rayResultCallback.closestHitFraction;
                    hit.t = 0.0f;
                    hit.collider = collider;
                    hit.colliderObject = collider != null ? collider.gameObject : null;
                    hit.uvCoord = rayResultCallback.hitFaceUV;

                    return hit;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
