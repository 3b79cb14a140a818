/*
 * Physics component that places a collision object without contact response in the Bullet world,
 * so overlaps with other physics controllers are reported without pushing them. The first update
 * adds the object to the world. Later updates call prePhysic to copy the game object's position,
 * rotation and layer into the body, and re-register the body after a collider was deleted. The
 * collision listener turns contact manifolds into a Collision record obtained from PhysicsEngine.
 * disabledUpdate, reset and turnGarbage take the object back out of the world and clear onPhysics,
 * so the next update adds it again.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.FromITsMagic.Shapes.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.bulletphysics.util.ObjectArrayList;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsControllerMinimal;
import com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngine;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class AreaTrigger extends PhysicsController implements Serializable, PhysicsControllerMinimal {

    // Basics
    public CollisionObject bulletRigidbody;
    public MotionState motionState;
    /**
     * Rebuilt lazily by getBulletShape after disable or garbage handling has set it to null.
     */
    public CompoundShape compoundShape = new CompoundShape();
    public Vector3f localInertia;

    private boolean scheduleRefresh;
    private int shapesCount;

    // Frame states
    private boolean onPhysics = false;
    /**
     * Set by onDeletedCollider and consumed on the next update that finds the object already in
     * the world.
     */
    private boolean scheduleRefreshCompoound = false;

    // Temp
    private Quat4f tmpQuat4f = new Quat4f();

    /*
     * ============================================
     *                  EXPOSABLE REF
     * ============================================
     */

    @Expose
    public ExposableLayerReference layerReference = new ExposableLayerReference();

    /*
     * ============================================
     *                  STATES
     * ============================================
     */
    @Override
    public void update(GameObject gameObject) {
        super.update(gameObject);

        shapesCount = getBulletShape().getNumChildShapes();

        // The object is already in the world: it is counted with its child shapes in the
        // engine-wide counters, and then the body is synced from the game object.
        if (onPhysics){
            Engine.tempPhysicsObjs++;
            Engine.tempPhysicsColliders += getBulletShape().getNumChildShapes();

            prePhysic();
            shapesCount = getBulletShape().getNumChildShapes();

            if (scheduleRefreshCompoound){

                // Removing and then re-adding the object makes the world register it again with
                // its current shape. A null body has nothing to re-register, and the flag is
                // cleared anyway.
                if (bulletRigidbody != null) {
                    if (bulletRigidbody instanceof RigidBody) {
                        Engine.physicsEngine.dynamicsWorld.removeRigidBody(((RigidBody) bulletRigidbody));
                        Engine.physicsEngine.dynamicsWorld.addRigidBody(((RigidBody) bulletRigidbody));
                    } else {
                        Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
                    }
                }

                scheduleRefreshCompoound = false;
            }
        }

        // The first update only creates and adds the object; syncing begins on the following
        // update.
        if (!onPhysics){
            addToPhysics();

            onPhysics = true;
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);

        // The body is removed and dropped along with the shape, so after re-enabling, addToPhysics
        // builds a new object around a fresh empty compound shape. Exceptions during removal are
        // ignored, and the running-object list is still updated.
        if (onPhysics){
            try {
                if (bulletRigidbody instanceof RigidBody) {
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody(((RigidBody) bulletRigidbody));
                    ((RigidBody) bulletRigidbody).destroy();
                } else {
                    Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                }

                compoundShape.clear();
                compoundShape = null;

                bulletRigidbody = null;
            } catch (Exception ignore){}

            Engine.physicsEngine.removeRunningObject(this);

            onPhysics = false;
        }
    }

    public void prePhysic(){

        // Static transforms are never written to the body; for them only the collision layer is
        // refreshed.
        if(gameObject.transform.getState() != Transform.State.STATIC) {

            if (bulletRigidbody instanceof RigidBody) {
                try {
                    compoundShape.recalculateLocalAabb();
                    compoundShape.calculateLocalInertia(0f, localInertia);
                } catch (Exception ignore){}
                ((RigidBody) bulletRigidbody).setMassProps(0,localInertia);
                ((RigidBody) bulletRigidbody).updateInertiaTensor();
            }

            boolean needTransformUpd = false;

            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);

            Vector3 outPos = gameObject.transform.getCriticalPosition();

            // The body transform is written only when position or rotation differ, so an unchanged
            // object keeps its transform untouched.
            if (!outPos.equally(transform.origin)) {
                transform.origin.x = outPos.getX();
                transform.origin.y = outPos.getY();
                transform.origin.z = outPos.getZ();

                needTransformUpd = true;
            }

            Quaternion rot = gameObject.transform.getCriticalRotation();

            Quat4f outRot = new Quat4f();
            transform.getRotation(outRot);

            if (!rot.equally(outRot)) {
                needTransformUpd = true;

                // A failed rotation conversion keeps the previous rotation, while a position
                // change is still applied.
                try {
                    transform.setRotation(rot.toQuat4f(tmpQuat4f));
                } catch (Exception | AssertionError ignore) {
                }
            }

            if (needTransformUpd){
                bulletRigidbody.setWorldTransform(transform);
            }
        }


        // Runs on every call, so a change in layerReference reaches the body on the next frame.
        com.FromITsMagic.Utils.CollisionObjects.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
    }
    /**
     * Copies the body's world transform back into the game object for non-static objects. A null
     * body, as after disable, returns early.
     */
    @Override
    public void posPhysic(){
        super.posPhysic();

        if (bulletRigidbody == null)
            return;

        if(gameObject.transform.getState() != Transform.State.STATIC) {

            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);

            gameObject.transform.setPosition(transform.origin);

            Quat4f outRot = new Quat4f();
            transform.getRotation(outRot);

            gameObject.transform.setRotation(outRot);
        }
    }

    /**
     * Builds a new CollisionObject at the game object's current position and rotation. It attaches
     * the compound shape and sets this controller as the user pointer, so collision callbacks can
     * find it. It then adds the object to the world and to the engine's running objects. If
     * position or rotation conversion fails, the error is printed and the identity transform
     * remains.
     */
    private void addToPhysics(){
        com.bulletphysics.linearmath.Transform startTransform = new com.bulletphysics.linearmath.Transform();
        startTransform.setIdentity();

        try {
            startTransform.origin.set(gameObject.transform.getCriticalPosition().toVector3f());
            startTransform.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));
        } catch (Exception e) {
            e.printStackTrace();
        }

        motionState = new DefaultMotionState(startTransform);
        localInertia = new Vector3f(0f, 0f, 0f);

        bulletRigidbody = new CollisionObject();
        bulletRigidbody.setWorldTransform(startTransform);
        // Never deactivated
        bulletRigidbody.setActivationState(4);
        bulletRigidbody.setCollisionShape(getBulletShape());
        bulletRigidbody.setUserPointer(this);
        // Static object without contact response
        bulletRigidbody.setCollisionFlags(5);
        com.FromITsMagic.Utils.CollisionObjects.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());

        com.FromITsMagic.Utils.CollisionObjects.setCollisionListener(bulletRigidbody, new com.FromITsMagic.Utils.CollisionListener() {
            @Override
            public void notifyCollision(CollisionObject collisionObject, ObjectArrayList<PersistentManifold> objectArrayList) {
                PhysicsController self = AreaTrigger.this;
                // The other body's user pointer is cast to PhysicsController; a body with no
                // pointer set is ignored.
                PhysicsController other = (PhysicsController) collisionObject.getUserPointer();

                if (other != null) {
                    float contactDistance = 0;

                    // A contact counts only when its distance is below contactDistance. For most
                    // controllers that is 0, so only touching or penetrating points count. For a
                    // Characterbody it is 0.05, so a point at distance 0.03 is accepted for it and
                    // rejected for others.
                    if (other instanceof Characterbody)
                        contactDistance = .05f;

                    // A null Collision from PhysicsEngine means nothing is recorded for this pair.
                    Collision myCollision = PhysicsEngine.setCollision(self, other);
                    boolean lastWasInit = false;

                    if (myCollision != null) {
                        for (int i = 0; i < objectArrayList.size(); i++) { //Manifolds

                            PersistentManifold persistentManifold = objectArrayList.get(i);
                            float dir;

                            // normalWorldOnB is flipped when the trigger is body0, so the stored
                            // normal has the same orientation whichever side of the manifold the
                            // trigger is on.
                            if (persistentManifold.getBody0() == bulletRigidbody) {
                                dir = -1f;
                            } else {
                                dir = 1f;
                            }

                            for (int j = 0; j < persistentManifold.getNumContacts(); j++) {

                                ManifoldPoint point = persistentManifold.getContactPoint(j);

                                if (point.getDistance() < contactDistance) {

                                    Vector3f normal = point.normalWorldOnB;
                                    Vector3f contactPosition = point.positionWorldOnA;
                                    float appliedImpulse = point.appliedImpulse;

                                    Collider collider = null;

                                    // The collider comes from the user pointer of the contact's
                                    // shape B, and stays null when no such shape is found.
                                    if (com.FromITsMagic.Utils.ContactShapes.shapeB(persistentManifold, point) != null)
                                        collider = (Collider) com.FromITsMagic.Utils.ContactShapes.shapeB(persistentManifold, point).getUserPointer();

                                    // The first accepted contact across all manifolds fills the
                                    // Collision's own fields, and each later one is appended to
                                    // contactsList. With three accepted points, one fills the main
                                    // fields and two go into the list.
                                    if (!lastWasInit){
                                        myCollision.normal.set(normal);
                                        myCollision.normal.mulLocal(dir);
                                        myCollision.contactPoint.set(contactPosition);
                                        myCollision.appliedImpulse = appliedImpulse;
                                        myCollision.distance = point.getDistance();
                                        myCollision.collider = collider;

                                        lastWasInit = true;
                                    } else {
                                        Collision.Contact contact = new Collision.Contact();

                                        contact.normal.set(normal);
                                        contact.normal.mulLocal(dir);
                                        contact.contactPoint.set(contactPosition);
                                        contact.appliedImpulse = appliedImpulse;
                                        contact.distance = point.getDistance();
                                        contact.collider = collider;

                                        myCollision.contactsList.add(contact);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);

        Engine.physicsEngine.addRunningObject(this);
    }

    /*
     * ============================================
     *                   Triggers
     * ============================================
     */
    @Override
    public void onDeletedCollider(){
        // Only flags the refresh; update carries it out the next time it runs while the object is
        // in the world.
        super.onDeletedCollider();

        scheduleRefreshCompoound = true;
    }

    /*
     * ============================================
     *                   CLONE
     * ============================================
     */

    @Override
    public PhysicsController clone() {
        // Only the layer reference is copied. The clone starts outside the physics world with its
        // own empty shape and is added on its first update.
        AreaTrigger result = new AreaTrigger();

        result.layerReference = layerReference.clone();

        return result;
    }

    /*
     * ============================================
     *                   INSPECTOR
     * ============================================
     */

    @Override
    public String getTittle() {
        return "AreaTrigger";
    }

    @Override
    public Type getType() {
        return Type.AreaTrigger;
    }

    /*
     * ============================================
     *              BULLET
     * ============================================
     */

    @Override
    public CompoundShape getBulletShape() {
        // Recreates an empty shape after teardown has nulled it, so callers never receive null.
        if (compoundShape == null)
            compoundShape = new CompoundShape();

        return compoundShape;
    }

    /**
     * Removes the body from the world but keeps the body and shape objects. The next update calls
     * addToPhysics, which builds a new collision object around the existing shape.
     */
    @Override
    public void reset() {
        super.reset();
        if (onPhysics && bulletRigidbody != null && Engine.physicsEngine.dynamicsWorld != null) {
            if (bulletRigidbody instanceof RigidBody) {
                Engine.physicsEngine.dynamicsWorld.removeRigidBody(((RigidBody) bulletRigidbody));
            } else {
                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
            }
        }

        Engine.physicsEngine.removeRunningObject(this);

        onPhysics = false;
    }

    @Override
    public void turnGarbage() {
        // Same teardown as disabledUpdate, except that world removal is skipped when the dynamics
        // world is null. The running-object list is updated either way, before the base class's
        // garbage handling runs.
        if (onPhysics) {
            if (Engine.physicsEngine.dynamicsWorld != null) {
                try {
                    if (bulletRigidbody instanceof RigidBody) {
                        Engine.physicsEngine.dynamicsWorld.removeRigidBody(((RigidBody) bulletRigidbody));
                        ((RigidBody) bulletRigidbody).destroy();
                    } else {
                        Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                    }

                    compoundShape.clear();
                    compoundShape = null;

                    bulletRigidbody = null;
                } catch (Exception ignore){}
            }

            Engine.physicsEngine.removeRunningObject(this);

            onPhysics = false;
        }

        super.turnGarbage();
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    /**
     * True only while the collision object is in the physics world.
     */
    @Override
    public boolean isEnabled() {
        return onPhysics;
    }

    JAVARuntime.AreaTrigger run;

    /**
     * Creates the runtime wrapper once and returns the same instance on later calls.
     */
    @Override
    public JAVARuntime.AreaTrigger toJAVARuntime() {
        if (run == null)
            return run = new JAVARuntime.AreaTrigger(this);

        return run;
    }
}
