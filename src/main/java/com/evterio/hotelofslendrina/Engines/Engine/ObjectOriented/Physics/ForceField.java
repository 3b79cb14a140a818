/*
 * Lives in the physics world as a collision object without contact response, shaped by a compound
 * shape the colliders fill; it is created on the first update and removed on disable, reset or
 * turnGarbage. Each update first pushes the bodies that getCollisions found in the previous step,
 * then lets the base class update, then moves the field to the game object and sets its layer for
 * the coming step. After a collider is deleted, the object is taken out of the world and put back
 * so the simulation sees the changed shape. Each body's push comes from forceType, direction and
 * the scaled frame time.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.FromITsMagic.Shapes.CompoundShape;
import com.FromITsMagic.Utils.CollisionObjects;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsControllerMinimal;

import java.io.Serializable;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * A volume made of the object's colliders that pushes the rigid bodies inside it. Like a trigger
 * it never blocks them. The direction is one of the field's own axes, or away from its center.
 */
public class ForceField extends PhysicsController implements Serializable, PhysicsControllerMinimal {
    public enum ForceType {
        /** A force: the push is divided by the body's mass. */
        AddForce,
        /** Adds force units of speed per second. */
        AddVelocity,
        /** Sets the speed to force. */
        ConstantVelocity,
    }

    public enum Direction {
        Forward,
        Back,
        Left,
        Right,
        Up,
        Down,
        FromCenter
    }

    /**
     * Size of the push; its unit depends on forceType.
     */
    @Expose public float force = 5f;
    @Expose public ForceType forceType = ForceType.AddForce;
    @Expose public Direction direction = Direction.Forward;
    @Expose public ExposableLayerReference layerReference = new ExposableLayerReference();

    private transient CollisionObject bulletObject;
    private transient CompoundShape compoundShape;
    private transient boolean onPhysics;
    /**
     * Set by onDeletedCollider and handled in the next enabled update.
     */
    private transient boolean scheduleRefresh;
    private final transient Vector3 pushDirection = new Vector3();
    private final transient Vector3f push = new Vector3f();
    private final transient Vector3f velocity = new Vector3f();
    private final transient Quat4f tmpQuat4f = new Quat4f();

    public ForceField() {
    }

    public ForceField(float force, ForceType forceType, Direction direction) {
        this.force = force;
        this.forceType = forceType;
        this.direction = direction;
    }

    @Override
    public void update(GameObject gameObject) {
        // The bodies found inside in the last step are pushed before a new round starts.
        if (onPhysics) applyForces(gameObject);
        super.update(gameObject);

        if (!onPhysics) {
            addToPhysics();
            // Returning here skips the counting and prePhysic for this frame; addToPhysics has
            // already set the transform.
            return;
        }
        Engine.tempPhysicsObjs++;
        // Each child of the compound shape counts as one collider in the engine's totals.
        Engine.tempPhysicsColliders += getBulletShape().getNumChildShapes();
        if (scheduleRefresh) {
            scheduleRefresh = false;
            // Removing the object and adding it again makes the world pick up the compound shape
            // after a child was taken away.
            Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletObject);
            Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletObject);
        }
        prePhysic();
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);
        removeFromPhysics();
    }

    private void addToPhysics() {
        bulletObject = new CollisionObject();
        bulletObject.setWorldTransform(currentTransform());
        // The same compound shape is reused across remove and add, so what it holds survives a
        // disable.
        bulletObject.setCollisionShape(getBulletShape());
        bulletObject.setUserPointer(this);
        bulletObject.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        // Static object without contact response.
        bulletObject.setCollisionFlags(5);
        CollisionObjects.setCollisionLayer(bulletObject, layerReference.getPhysicsLayer());
        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletObject);
        Engine.physicsEngine.addRunningObject(this);
        onPhysics = true;
    }

    private void removeFromPhysics() {
        if (!onPhysics) return;
        // Cleared first, so later calls return at once even if the removal below fails.
        onPhysics = false;
        if (Engine.physicsEngine.dynamicsWorld != null && bulletObject != null) {
            try {
                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bulletObject = null;
        Engine.physicsEngine.removeRunningObject(this);
    }

    private com.bulletphysics.linearmath.Transform currentTransform() {
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        transform.origin.set(gameObject.transform.getCriticalPosition().toVector3f());
        transform.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));
        return transform;
    }

    /**
     * The field follows its game object.
     */
    private void prePhysic() {
        bulletObject.setWorldTransform(currentTransform());
        CollisionObjects.setCollisionLayer(bulletObject, layerReference.getPhysicsLayer());
    }

    private void applyForces(GameObject gameObject) {
        float dt = Time.getScaledDeltaTime();
        // A paused or zero-length frame pushes nothing, which also keeps ConstantVelocity from
        // setting speeds while paused.
        if (dt <= 0f) return;
        List<Collision> collisions = getCollisions();
        for (int i = 0; i < collisions.size(); i++) {
            PhysicsController other = collisions.get(i).otherPhysicsController;
            // Only objects whose Bullet object is a RigidBody can be pushed; colliders without a
            // controller are skipped too.
            if (other == null || !(other.getBulletObject() instanceof RigidBody)) continue;
            RigidBody body = (RigidBody) other.getBulletObject();
            // An inverse mass of zero means an immovable body, so it is left alone.
            if (body.getInvMass() == 0f) continue;

            directionFor(gameObject, other);
            push.set(pushDirection.getX(), pushDirection.getY(), pushDirection.getZ());
            // A null forceType acts as AddForce.
            switch (forceType != null ? forceType : ForceType.AddForce) {
                case AddForce:
                    // The impulse is force times time, and Bullet divides it by mass: force 5 over
                    // a 0.02 s frame gives 0.1, changing a 2 kg body's speed by 0.05.
                    push.scale(force * dt);
                    body.applyCentralImpulse(push);
                    break;
                case AddVelocity:
                    body.getLinearVelocity(velocity);
                    // Mass plays no part: force 5 at 0.02 s adds 0.1 to the speed whatever the
                    // body weighs.
                    push.scale(force * dt);
                    velocity.add(push);
                    body.setLinearVelocity(velocity);
                    break;
                case ConstantVelocity:
                    // Frame time plays no part; the whole velocity, vertical part included,
                    // becomes the direction times force.
                    push.scale(force);
                    body.setLinearVelocity(push);
                    break;
            }
            // Wakes the body in case it was asleep, so the new velocity takes effect.
            body.activate();
        }
    }

    private void directionFor(GameObject field, PhysicsController other) {
        // A null direction acts as Forward, which the default branch also handles.
        Direction direction = this.direction != null ? this.direction : Direction.Forward;
        switch (direction) {
            case Back:
                field.transform.back(pushDirection);
                break;
            case Left:
                field.transform.left(pushDirection);
                break;
            case Right:
                field.transform.right(pushDirection);
                break;
            case Up:
                field.transform.up(pushDirection);
                break;
            case Down:
                field.transform.down(pushDirection);
                break;
            case FromCenter: {
                Vector3 center = field.transform.getGlobalPosition();
                Vector3 position = other.gameObject.transform.getGlobalPosition();
                // Points from the field's center to the other object: center (0,0,0) and a body at
                // (3,0,4) give (3,0,4), normalized to (0.6,0,0.8).
                pushDirection.set(position.getX() - center.getX(), position.getY() - center.getY(), position.getZ() - center.getZ());
                pushDirection.normalizeLocal();
                break;
            }
            default:
                field.transform.forward(pushDirection);
                break;
        }
    }

    @Override
    public void onDeletedCollider() {
        super.onDeletedCollider();
        scheduleRefresh = true;
    }

    @Override
    public boolean isOnPhysics() {
        return onPhysics;
    }

    @Override
    public boolean isEnabled() {
        return onPhysics;
    }

    @Override
    public CompoundShape getBulletShape() {
        // Made on first request and kept for the controller's lifetime.
        if (compoundShape == null) compoundShape = new CompoundShape();
        return compoundShape;
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletObject;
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
        // The copy has the same settings but an empty compound shape and no Bullet object; it
        // joins the world on its first update.
        ForceField field = new ForceField(force, forceType, direction);
        field.layerReference = layerReference.clone();
        return field;
    }

    @Override
    public String getTittle() {
        return "ForceField";
    }

    @Override
    public Type getType() {
        return Type.ForceField;
    }
}
