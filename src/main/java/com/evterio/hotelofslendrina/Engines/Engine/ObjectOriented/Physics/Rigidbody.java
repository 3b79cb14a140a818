/*
 * Drives a Bullet rigid body from a game object's settings and copies the simulated pose back.
 * Each enabled update builds and adds the body on first use, or re-adds it when its compound
 * changed. prePhysic then pushes mass, friction, damping, layer, gravity and any outside move of
 * the object. posPhysic reads the pose the step produced, pins frozen axes and writes the pose to
 * the transform. lastPosition and lastRotation hold the pose both sides last agreed on and link
 * the two halves.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.FromITsMagic.Shapes.CompoundShape;
import com.FromITsMagic.Utils.CollisionObjects;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsControllerMinimal;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * A dynamic body moved by the simulation. Its shape is the compound the object's colliders add to,
 * and its mass and bounds are refreshed when they change. A STATIC transform makes it immovable.
 * When something else moves the game object, the body is placed there before the next step.
 */
public class Rigidbody extends PhysicsController implements Serializable, PhysicsControllerMinimal {
    /**
     * Values of zero or below are used as 1, and a STATIC transform overrides it with 0; see
     * validMass.
     */
    @Expose public float mass = 1f;
    @Expose public boolean useGravity = true;
    @Expose public Freeze freeze = new Freeze();
    /**
     * Sent each step with friction raised to at least 0 and both dampings clamped to 0..1; the
     * fields keep what was set.
     */
    @Expose public float friction = 0.5f;
    @Expose public float linearDamping = 0.1f;
    @Expose public float angularDamping = 0.1f;
    @Expose public ExposableLayerReference layerReference = new ExposableLayerReference();

    private transient RigidBody bulletRigidbody;
    /**
     * Made on first use and kept across removal and re-adding, so the colliders' child shapes
     * survive a disable; turnGarbage empties it.
     */
    private transient CompoundShape compoundShape;
    private transient boolean onPhysics;
    private transient boolean scheduleRefresh;
    /**
     * Mass last given to the body. validMass is never negative, so -1 never matches it, and
     * setting sentMass to -1 forces prePhysic to resend mass and inertia.
     */
    private transient float sentMass = -1f;
    private final transient Vector3f localInertia = new Vector3f();
    /**
     * Pose written by the last sync in either direction; a transform that differs from it was
     * moved from outside.
     */
    private final transient Vector3f lastPosition = new Vector3f();
    private final transient Quat4f lastRotation = new Quat4f();
    /**
     * Scratch values shared by several methods, holding nothing between calls.
     */
    private final transient Vector3f tmpVector = new Vector3f();
    private final transient Quat4f tmpQuat4f = new Quat4f();

    public Rigidbody() {
    }

    public Rigidbody(float mass, boolean useGravity, Freeze freeze, float friction, float linearDamping, float angularDamping) {
        this.mass = mass;
        this.useGravity = useGravity;
        this.freeze = freeze;
        this.friction = friction;
        this.linearDamping = linearDamping;
        this.angularDamping = angularDamping;
    }

    @Override
    public void update(GameObject gameObject) {
        super.update(gameObject);

        if (onPhysics) {
            // Counts this body and its child shapes into the engine's running totals.
            Engine.tempPhysicsObjs++;
            Engine.tempPhysicsColliders += getBulletShape().getNumChildShapes();
            if (scheduleRefresh) {
                scheduleRefresh = false;
                // Re-adding makes the world take the new bounds of the changed compound.
                Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
                getBulletShape().recalculateLocalAabb();
                // The changed compound needs new inertia, so the mass is marked as not yet sent.
                sentMass = -1f;
                Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
                bulletRigidbody.forceActivationState(CollisionObject.DISABLE_DEACTIVATION);
            }
            prePhysic();
        } else {
            // First enabled update: the body is built, and prePhysic applies the settings in the
            // same call.
            addToPhysics();
            prePhysic();
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);
        // Does nothing when the body is already out of the world, so each later disabled update
        // costs only a check.
        removeFromPhysics();
    }

    /**
     * Example: mass -3 gives 1, mass 2 gives 2, and any mass on a STATIC transform gives 0, which
     * Bullet treats as immovable.
     */
    private float validMass() {
        if (gameObject.transform.getState() == Transform.State.STATIC) return 0f;
        return mass > 0f ? mass : 1f;
    }

    private void addToPhysics() {
        com.bulletphysics.linearmath.Transform start = new com.bulletphysics.linearmath.Transform();
        start.setIdentity();
        start.origin.set(gameObject.transform.getCriticalPosition().toVector3f());
        start.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));

        float validMass = validMass();
        CompoundShape shape = getBulletShape();
        // Bounds must match the current children before the body is built around the compound.
        shape.recalculateLocalAabb();
        localInertia.set(0f, 0f, 0f);
        if (validMass > 0f) shape.calculateLocalInertia(validMass, localInertia);

        bulletRigidbody = new RigidBody(validMass, new DefaultMotionState(start), shape, localInertia);
        // Lets code holding only the Bullet object get back to this controller.
        bulletRigidbody.setUserPointer(this);
        bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        // Matches what the constructor used, so the first prePhysic does not resend mass.
        sentMass = validMass;

        // Recording the start pose keeps the first prePhysic from treating it as an outside move.
        lastPosition.set(start.origin);
        start.getRotation(lastRotation);

        Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
        Engine.physicsEngine.addRunningObject(this);
        onPhysics = true;
    }

    private void removeFromPhysics() {
        if (!onPhysics) return;
        // Cleared first; an exception from the world calls is printed and the controller still
        // ends up marked as off physics.
        onPhysics = false;
        if (Engine.physicsEngine.dynamicsWorld != null && bulletRigidbody != null) {
            try {
                Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
                bulletRigidbody.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dropped even when removal failed; the next enabled update builds a new body.
        bulletRigidbody = null;
        Engine.physicsEngine.removeRunningObject(this);
    }

    /**
     * Sends the settings, the gravity and any outside move of the game object to the body.
     */
    private void prePhysic() {
        float validMass = validMass();
        // Resent only on change. Example: a mass-2 body whose transform turns STATIC gets
        // validMass 0 here, so it is given zero mass and zero inertia.
        if (validMass != sentMass) {
            localInertia.set(0f, 0f, 0f);
            if (validMass > 0f) getBulletShape().calculateLocalInertia(validMass, localInertia);
            bulletRigidbody.setMassProps(validMass, localInertia);
            bulletRigidbody.updateInertiaTensor();
            sentMass = validMass;
        }
        bulletRigidbody.setFriction(Math.max(0f, friction));
        bulletRigidbody.setDamping(clamp01(linearDamping), clamp01(angularDamping));
        CollisionObjects.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());

        Freeze freeze = getFreeze();
        // Gravity is set per body so frozen position axes get none. Example: world gravity (0,
        // -9.8, 0) with PY frozen gives (0, 0, 0). If no world is loaded, or useGravity is off,
        // the body gets no gravity.
        if (useGravity && WorldController.loadedWorld != null) {
            Vector3 gravity = WorldController.loadedWorld.getPhysicsSettings().getEnabledGravity();
            tmpVector.set(freeze.PX ? 0f : gravity.getX(), freeze.PY ? 0f : gravity.getY(), freeze.PZ ? 0f : gravity.getZ());
        } else {
            tmpVector.set(0f, 0f, 0f);
        }
        bulletRigidbody.setGravity(tmpVector);
        // The angular factor freezes rotation only when all three axes are frozen; a partial
        // freeze relies on holdFrozenAxes zeroing single components.
        bulletRigidbody.setAngularFactor(freeze.RX && freeze.RY && freeze.RZ ? 0f : 1f);

        // A game object moved by something other than this body is teleported.
        Vector3 position = gameObject.transform.getCriticalPosition();
        // Exact comparison: posPhysic stores the same values into the transform and into
        // lastPosition and lastRotation, so only a change made between steps differs.
        if (!position.equally(lastPosition) || !gameObject.transform.getCriticalRotation().equally(lastRotation)) {
            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            transform.setIdentity();
            transform.origin.set(position.toVector3f());
            transform.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));
            bulletRigidbody.setCenterOfMassTransform(transform);
            // The motion state gets the new pose too, so it does not report the old one.
            bulletRigidbody.getMotionState().setWorldTransform(transform);
            lastPosition.set(transform.origin);
            transform.getRotation(lastRotation);
        }
        holdFrozenAxes();
    }

    @Override
    public void posPhysic() {
        // Collisions are published even when the body is out of the world or static.
        super.posPhysic();
        if (!onPhysics || bulletRigidbody == null) return;
        // A STATIC object keeps its transform; its body has mass 0 and is not read back.
        if (gameObject.transform.getState() == Transform.State.STATIC) return;

        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        bulletRigidbody.getWorldTransform(transform);

        Freeze freeze = getFreeze();
        // Position along frozen axes is pinned to the last agreed pose. Example: with PY frozen
        // and lastPosition.y at 2, a step that ends at 1.95 puts the body back at 2.
        if (freeze.PX || freeze.PY || freeze.PZ) {
            if (freeze.PX) transform.origin.x = lastPosition.x;
            if (freeze.PY) transform.origin.y = lastPosition.y;
            if (freeze.PZ) transform.origin.z = lastPosition.z;
            // Rotation is restored only when every rotation axis is frozen, matching the angular
            // factor of 0 set in prePhysic.
            if (freeze.RX && freeze.RY && freeze.RZ) transform.setRotation(lastRotation);
            bulletRigidbody.setCenterOfMassTransform(transform);
        }
        holdFrozenAxes();

        transform.getRotation(tmpQuat4f);
        gameObject.transform.setPosition(transform.origin);
        gameObject.transform.setRotation(tmpQuat4f);
        // Updating the agreed pose here keeps the next prePhysic from teleporting the body to
        // where it already is.
        lastPosition.set(transform.origin);
        lastRotation.set(tmpQuat4f);
    }

    /**
     * Zeroes the velocity along frozen axes.
     */
    private void holdFrozenAxes() {
        Freeze freeze = getFreeze();
        bulletRigidbody.getLinearVelocity(tmpVector);
        if (freeze.PX) tmpVector.x = 0f;
        if (freeze.PY) tmpVector.y = 0f;
        if (freeze.PZ) tmpVector.z = 0f;
        bulletRigidbody.setLinearVelocity(tmpVector);
        bulletRigidbody.getAngularVelocity(tmpVector);
        if (freeze.RX) tmpVector.x = 0f;
        if (freeze.RY) tmpVector.y = 0f;
        if (freeze.RZ) tmpVector.z = 0f;
        bulletRigidbody.setAngularVelocity(tmpVector);
    }

    private static float clamp01(float v) {
        // Example: -0.2 gives 0, 1.5 gives 1 and 0.3 stays. NaN fails both tests and passes
        // through.
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    @Override
    public void onDeletedCollider() {
        super.onDeletedCollider();
        // The world is touched only at the next enabled update, which re-adds the body with new
        // bounds and resends the mass.
        scheduleRefresh = true;
    }

    @Override
    public boolean isOnPhysics() {
        return onPhysics;
    }

    @Override
    public boolean isEnabled() {
        // Reports whether the body is in the world.
        return onPhysics;
    }

    @Override
    public Freeze getFreeze() {
        // A null freeze is replaced with an all-free one, so callers never see null.
        if (freeze == null) freeze = new Freeze();
        return freeze;
    }

    @Override
    public CompoundShape getBulletShape() {
        if (compoundShape == null) compoundShape = new CompoundShape();
        return compoundShape;
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    public RigidBody getBulletRigibody() {
        return bulletRigidbody;
    }

    @Override
    public void reset() {
        super.reset();
        // The next enabled update builds a new body from the current settings.
        removeFromPhysics();
    }

    @Override
    public void turnGarbage() {
        removeFromPhysics();
        if (compoundShape != null) compoundShape.clear();
        super.turnGarbage();
    }

    /**
     * Copies the settings; the copy builds its own body.
     */
    @Override
    public PhysicsController clone() {
        // Freeze and the layer reference are cloned so the copy shares no mutable setting; the
        // body, shape and synced pose are not copied.
        Rigidbody rigidbody = new Rigidbody(mass, useGravity, getFreeze().clone(), friction, linearDamping, angularDamping);
        rigidbody.layerReference = layerReference.clone();
        return rigidbody;
    }

    @Override
    public String getTittle() {
        return "Rigidbody";
    }

    @Override
    public Type getType() {
        return Type.Rigidbody;
    }
}
