/*
 * Creates its JBullet rigid body on the first update and removes it on disabledUpdate, reset or
 * turnGarbage, registering and unregistering with the engine's physics engine each time. Each
 * update runs prePhysic before the step, pushing the layer, gravity, the game object's rotation
 * and the walk velocity into the body; after the step posPhysic copies only the body's position
 * back to the transform. The onPhysics flag ties the two halves together: a body is added only
 * while it is false, and removal is skipped when it is false.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.FromITsMagic.Utils.CollisionObjects;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CapsuleShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsControllerMinimal;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * An upright capsule that walks: it never turns by physics, falls with the world's gravity and
 * moves along the object's forward at the forward speed. Walls stop it because it is a solid body
 * in the simulation. Its rotation comes from the game object.
 */
public class Characterbody extends PhysicsController implements Serializable, PhysicsControllerMinimal {
    @Expose public float height = 2f;
    @Expose public float radius = 0.5f;
    @Expose public float mass = 1f;
    @Expose public ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Transient and not copied by clone, so it is zero after loading or cloning until
     * setForwardSpeed is called.
     */
    private transient float forwardSpeed;
    private transient RigidBody bulletRigidbody;
    private transient boolean onPhysics;
    private final transient Vector3 forward = new Vector3();
    private final transient Vector3f velocity = new Vector3f();
    private final transient Vector3f gravity = new Vector3f();
    private final transient Quat4f tmpQuat4f = new Quat4f();

    @Override
    public void update(GameObject gameObject) {
        super.update(gameObject);
        if (!onPhysics) addToPhysics();
        // Counted in every enabled frame for the engine's total of physics objects.
        Engine.tempPhysicsObjs++;
        prePhysic();
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);
        removeFromPhysics();
    }

    private void addToPhysics() {
        com.bulletphysics.linearmath.Transform start = new com.bulletphysics.linearmath.Transform();
        start.setIdentity();
        // The body starts at the object's current critical position and rotation, so it appears
        // where the object stands.
        start.origin.set(gameObject.transform.getCriticalPosition().toVector3f());
        start.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));

        // A radius of zero or less is raised to 0.01, so the shape is never degenerate.
        float r = Math.max(0.01f, radius);
        // CapsuleShape takes the length of the straight part between the two caps.
        CapsuleShape shape = new CapsuleShape(r, Math.max(0f, height - 2f * r));
        // Zero or negative mass falls back to 1, as a body with zero mass would be static and
        // never fall.
        float validMass = mass > 0f ? mass : 1f;
        Vector3f inertia = new Vector3f();
        shape.calculateLocalInertia(validMass, inertia);

        bulletRigidbody = new RigidBody(validMass, new DefaultMotionState(start), shape, inertia);
        // The user pointer lets contact code find this controller from the Bullet body.
        bulletRigidbody.setUserPointer(this);
        // No angular response, so collisions never tip the capsule over; prePhysic sets its
        // rotation from the object each frame instead.
        bulletRigidbody.setAngularFactor(0f);
        // With zero friction, contact with floors and walls does not slow the walk velocity.
        bulletRigidbody.setFriction(0f);
        // Kept awake, since a sleeping body would ignore the velocity written each frame.
        bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);

        Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
        Engine.physicsEngine.addRunningObject(this);
        onPhysics = true;
    }

    private void removeFromPhysics() {
        if (!onPhysics) return;
        // Cleared first, so a repeated call returns at once even if the removal below fails.
        onPhysics = false;
        if (Engine.physicsEngine.dynamicsWorld != null && bulletRigidbody != null) {
            try {
                Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
                bulletRigidbody.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bulletRigidbody = null;
        Engine.physicsEngine.removeRunningObject(this);
    }

    /**
     * Keeps the vertical speed the simulation gave, and replaces the horizontal one with the walk.
     */
    private void prePhysic() {
        // The layer is set each frame, so a change in layerReference applies without rebuilding
        // the body.
        CollisionObjects.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());

        if (WorldController.loadedWorld != null) {
            Vector3 g = WorldController.loadedWorld.getPhysicsSettings().getEnabledGravity();
            gravity.set(g.getX(), g.getY(), g.getZ());
        } else {
            // With no loaded world there is no gravity.
            gravity.set(0f, 0f, 0f);
        }
        bulletRigidbody.setGravity(gravity);

        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        bulletRigidbody.getWorldTransform(transform);
        transform.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));
        // Only the rotation is replaced; the position the simulation reached is kept.
        bulletRigidbody.setCenterOfMassTransform(transform);

        gameObject.transform.forward(forward);
        bulletRigidbody.getLinearVelocity(velocity);
        // Forward (0.6, 0, 0.8) at speed 5 gives x 3 and z 4, while y keeps its falling speed.
        velocity.x = forward.getX() * forwardSpeed;
        velocity.z = forward.getZ() * forwardSpeed;
        bulletRigidbody.setLinearVelocity(velocity);
        // Any spin left from contacts is cleared each frame.
        bulletRigidbody.setAngularVelocity(new Vector3f());
    }

    @Override
    public void posPhysic() {
        super.posPhysic();
        if (bulletRigidbody == null) return;
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        bulletRigidbody.getWorldTransform(transform);
        // Only the position is copied back; the game object owns the rotation.
        gameObject.transform.setPosition(transform.origin);
    }

    /**
     * Speed along the object's forward, in units per second.
     */
    public void setForwardSpeed(float forwardSpeed) {
        this.forwardSpeed = forwardSpeed;
    }

    @Override
    public boolean isOnPhysics() {
        return onPhysics;
    }

    @Override
    public boolean isEnabled() {
        // Enabled just means the body is in the physics world.
        return onPhysics;
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    @Override
    public void reset() {
        super.reset();
        removeFromPhysics();
    }

    @Override
    public void turnGarbage() {
        removeFromPhysics();
        super.turnGarbage();
    }

    @Override
    public PhysicsController clone() {
        // Copies the saved settings only; the copy builds its own body on its first update and
        // starts with zero forward speed.
        Characterbody characterbody = new Characterbody();
        characterbody.height = height;
        characterbody.radius = radius;
        characterbody.mass = mass;
        characterbody.layerReference = layerReference.clone();
        return characterbody;
    }

    @Override
    public String getTittle() {
        return "Characterbody";
    }

    @Override
    public Type getType() {
        return Type.Characterbody;
    }
}
