/*
 * Keeps a static Bullet collision object in step with its game object, built from a compound of
 * collider shapes. Each update() places the object in the physics world on the first call and,
 * once it is there, counts it for profiling, pushes the game object's pose into Bullet through
 * prePhysic(), and re-adds the object after a collider is deleted. posPhysic() copies the Bullet
 * pose back onto the transform for objects whose transform is not STATIC. The onPhysics flag
 * records membership in the world; disabledUpdate(), reset() and turnGarbage() remove the object
 * and clear the flag, so a later update() adds it again.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.FromITsMagic.Shapes.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.MotionState;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsControllerMinimal;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class Staticbody extends PhysicsController implements Serializable, PhysicsControllerMinimal {
    private boolean scheduleRefresh;
    public CollisionObject bulletRigidbody;
    public CompoundShape compoundShape = new CompoundShape();
    public MotionState motionState;
    public Vector3f localInertia;
    public @Expose boolean automaticallyRemove = true;
    /**
     * Reused scratch quaternion for rotation conversions, so no new one is allocated on each call.
     */
    private Quat4f tmpQuat4f = new Quat4f();
    public @Expose ExposableLayerReference layerReference = new ExposableLayerReference();
    private boolean onPhysics = false;
    private boolean scheduleRefreshCompoound=false;
    /**
     * Child-shape count cached by update() and added to the engine's collider counter by
     * countPhysicsProfiller().
     */
    private int shapesCount;
    public boolean allowProfilling=true;
    private JAVARuntime.Staticbody run;

    public Staticbody() {
        // Overrides the field initializer, so a new instance starts with automaticallyRemove
        // false; clone() then copies the source's value.
        automaticallyRemove=false;
    }

    @Override
    public void update(GameObject transform){
        super.update(transform);

        // getBulletShape() is used rather than the field, because several teardown paths set
        // compoundShape to null and this call recreates it.
        shapesCount = this.getBulletShape().getNumChildShapes();

        if (onPhysics) {

            if (scheduleRefresh){
                //delete from physics
                if (this.bulletRigidbody instanceof RigidBody) {
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                    ((RigidBody) bulletRigidbody).destroy();
                }else {
                    Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                }


                // The old compound is emptied and dropped; addToPhysics() then gets a fresh empty
                // one from getBulletShape().
                this.compoundShape.clear();
                this.compoundShape = null;
                this.bulletRigidbody = null;

                this.addToPhysics();

                scheduleRefresh = false;


            }

            // Runs only while registered, so on the very first update prePhysic() never sees a
            // null bulletRigidbody; the object is created further down.
            countPhysicsProfiller();
            prePhysic();
        }

        // Removing and re-adding the object makes the world pick up a compound whose children
        // changed after a collider was deleted.
        if (scheduleRefreshCompoound && onPhysics){
            if (this.bulletRigidbody != null){
                if (bulletRigidbody instanceof RigidBody){
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody)bulletRigidbody);
                    Engine.physicsEngine.dynamicsWorld.addRigidBody((RigidBody)bulletRigidbody);
                }else {
                    Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                    Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
                }
            }
            scheduleRefreshCompoound = false;
        }

        // Placed last, so on the first frame the object joins the world after the refresh and
        // prePhysic steps have been skipped; those start on the next update.
        if (!onPhysics){
            this.addToPhysics();
            onPhysics = true;
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);
        if (onPhysics) {
            if (bulletRigidbody instanceof RigidBody){
                Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody)bulletRigidbody);
                ((RigidBody)bulletRigidbody).destroy();
            }else {
                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
            }

            this.compoundShape.clear();
            this.compoundShape = null;
            this.bulletRigidbody = null;
            Engine.physicsEngine.removeRunningObject(this);
            this.onPhysics = false;
        }
    }

    /**
     * Copies the game object's pose into Bullet for transforms that are not STATIC, and writes the
     * world transform back only when position or rotation differs. The collision layer is applied
     * again on every call, so layer changes take effect without a rebuild.
     */
    public void prePhysic(){
        if (this.gameObject.transform.getState() != Transform.State.STATIC) {
            if (bulletRigidbody instanceof RigidBody){
                try {
                    compoundShape.recalculateLocalAabb();
                    compoundShape.calculateLocalInertia(0, localInertia);
                }catch (Exception e){

                }
                ((RigidBody) bulletRigidbody).setMassProps(0, localInertia);
                ((RigidBody)bulletRigidbody).updateInertiaTensor();
            }

            boolean needsUpdate = false;
            com.bulletphysics.linearmath.Transform obj2World = new com.bulletphysics.linearmath.Transform();
            this.bulletRigidbody.getWorldTransform(obj2World);

            Vector3 position = gameObject.transform.getPosition();

            // Example: transform position (1,2,3) against origin (1,2,0) gives a mismatch, so all
            // three components are copied and needsUpdate becomes true.
            if (!position.equally(obj2World.origin)) {
                obj2World.origin.x = position.getX();
                obj2World.origin.y = position.getY();
                obj2World.origin.z = position.getZ();
                needsUpdate = true;
            }

            Quaternion rotation = gameObject.transform.getCriticalRotation();
            Quat4f originRot = new Quat4f();
            obj2World.getRotation(originRot);
            if (!rotation.equally(originRot)) {
                needsUpdate=true;
                try {
                    // A rotation that fails to convert leaves the old Bullet rotation in place,
                    // but needsUpdate stays true, so any position change is still written.
                    obj2World.setRotation(rotation.toQuat4f(tmpQuat4f));
                }catch (Exception | AssertionError e){
                }
            }

            if (needsUpdate) {
                this.bulletRigidbody.setWorldTransform(obj2World);
            }
        }

        com.FromITsMagic.Utils.CollisionObjects.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
    }

    public void countPhysicsProfiller(){
        // Adds one object and its shapesCount children to the engine's per-frame counters; with
        // allowProfilling false this object is left out of those totals.
        if (allowProfilling) {
            Engine.tempPhysicsObjs += 1;
            Engine.tempPhysicsColliders += shapesCount;
        }
    }

    @Override
    public void posPhysic() {
        super.posPhysic();
        if (bulletRigidbody == null){
            return;
        }
        if (this.gameObject.transform.getState() != Transform.State.STATIC) {
            com.bulletphysics.linearmath.Transform trans = new com.bulletphysics.linearmath.Transform();

            bulletRigidbody.getWorldTransform(trans);

            if (this.gameObject.transform.getState() != Transform.State.STATIC) {
                Quat4f orientations = new Quat4f();

                trans.getRotation(orientations);

                this.gameObject.transform.setPosition(trans.origin);
                this.gameObject.transform.setRotation(orientations);
            }
        }
    }

    /**
     * If reading the transform throws, the trace is printed and tr keeps whatever was set so far,
     * starting from identity.
     */
    private void addToPhysics(){
        //Create bullet collision object
        com.bulletphysics.linearmath.Transform tr = new com.bulletphysics.linearmath.Transform();

        //set tr
        tr.setIdentity();
        try {
            tr.origin.set(gameObject.transform.getCriticalPosition().toVector3f());
            tr.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));
        }catch (Exception e){
            e.printStackTrace();
        }

        this.bulletRigidbody = new CollisionObject();

        this.bulletRigidbody.setWorldTransform(tr);
        this.bulletRigidbody.setActivationState(4);
        this.bulletRigidbody.setCollisionShape(this.getBulletShape());
        // The user pointer lets code that only holds the Bullet object find this controller again.
        this.bulletRigidbody.setUserPointer(this);
        this.bulletRigidbody.setCollisionFlags(1);
        com.FromITsMagic.Utils.CollisionObjects.setCollisionLayer(this.bulletRigidbody, layerReference.getPhysicsLayer());
        Engine.physicsEngine.dynamicsWorld.addCollisionObject(this.bulletRigidbody);
        // Registering with the physics engine's running objects is undone by removeRunningObject
        // in every teardown path.
        Engine.physicsEngine.addRunningObject(this);
    }

    @Override
    public void onDeletedCollider(){
        super.onDeletedCollider();
        // Only sets a flag; update() does the actual remove and re-add once the object is on
        // physics.
        scheduleRefreshCompoound = true;
    }

    @Override
    public boolean isOnPhysics() {
        return onPhysics;
    }

    @Override
    public boolean isEnabled() {
        // Enabled here means present in the physics world, not the component's own enabled
        // setting.
        return onPhysics;
    }

    @Override
    public PhysicsController clone() {
        // Only automaticallyRemove and a copy of the layer reference carry over; the clone builds
        // its own shape and Bullet object on its first update.
        Staticbody controller = new Staticbody();

        controller.automaticallyRemove = this.automaticallyRemove;
        controller.layerReference = this.layerReference.clone();

        return controller;
    }

    @Override
    public String getTittle() {
        return "Staticbody";
    }

    @Override
    public Type getType() {
        return Type.Staticbody;
    }

    @Override
    public CompoundShape getBulletShape() {
        if (compoundShape==null) {
            compoundShape = new CompoundShape();
        }

        return compoundShape;
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    /**
     * Removes the object from the world, unregisters and clears the flag, so the next update runs
     * addToPhysics again.
     */
    @Override
    public void reset() {
        // The compound shape is kept, so the next addToPhysics() reuses the same collider
        // children.
        super.reset();
        if (onPhysics && bulletRigidbody != null && Engine.physicsEngine.dynamicsWorld != null) {
            if (bulletRigidbody instanceof RigidBody){
                Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody)bulletRigidbody);
            }else {
                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
            }
        }
        Engine.physicsEngine.removeRunningObject(this);
        onPhysics=false;
    }

    @Override
    public void turnGarbage() {
        // Each step is guarded, so teardown still runs when the world is gone or a removal throws.
        // The object is always unregistered and the flag cleared before the superclass runs.
        if (onPhysics) {

            if (Engine.physicsEngine.dynamicsWorld != null) {
                try {
                    if (this.bulletRigidbody != null) {
                        if (bulletRigidbody instanceof RigidBody){
                            Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                            ((RigidBody)bulletRigidbody).destroy();
                        }else {
                            try {
                                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    if (this.compoundShape != null) {
                        this.compoundShape.clear();
                    }
                    this.compoundShape = null;
                    this.bulletRigidbody = null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            Engine.physicsEngine.removeRunningObject(this);
            this.onPhysics=false;
        }
        super.turnGarbage();
    }

    @Override
    public JAVARuntime.Staticbody toJAVARuntime() {
        // Created once and cached, so scripts always get the same wrapper for this controller.
        if (run == null) {
            run = new JAVARuntime.Staticbody(this);
        }
        return run;
    }
}
