/*
 * Keeps the per-step collision records of a physics body and sets the contract its subclasses fill
 * in. update opens a round by moving the current records aside. During the step, records are
 * claimed with findCollision or added with addCollision. posPhysic then copies the round into an
 * unmodifiable snapshot, and getCollisions returns it until the next posPhysic. All three
 * collision fields change only under the lock on collisions, and disabledUpdate, reset and
 * turnGarbage empty all of them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the physics bodies a GameObject can have. Besides its Bullet object it keeps the
 * collisions of the last step: the physics engine fills them during the step, and posPhysic
 * publishes them for getCollisions. A record for an object that is still touched is reused from
 * one step to the next; objects that stopped touching drop out.
 */
public abstract class PhysicsController implements Serializable {
    public enum Type {
        Rigidbody,
        Staticbody,
        AreaTrigger,
        Characterbody,
        ForceField
    }

    public transient GameObject gameObject;

    /**
     * Records of the round in progress; its monitor also guards lastCollisions and the publishing
     * of snapshots.
     */
    private final transient List<Collision> collisions = new ArrayList<>();
    /**
     * Records from the previous round that have not been claimed yet; whatever is still here at
     * the next update is dropped.
     */
    private final transient List<Collision> lastCollisions = new ArrayList<>();
    /**
     * Replaced whole rather than changed, and volatile, so getCollisions reads a finished snapshot
     * without taking the lock.
     */
    private transient volatile List<Collision> publishedCollisions = Collections.emptyList();

    /**
     * Runs before the step while the object is enabled. Starts a new collision round.
     */
    public void update(GameObject gameObject) {
        this.gameObject = gameObject;
        synchronized (collisions) {
            // Copy before clearing: clearing collisions first would lose every record
            // findCollision could carry over.
            lastCollisions.clear();
            lastCollisions.addAll(collisions);
            collisions.clear();
        }
    }

    public void disabledUpdate(GameObject gameObject) {
        this.gameObject = gameObject;
        // A disabled body keeps no records, so getCollisions returns an empty list and re-enabling
        // starts with nothing to carry over.
        clearCollisions();
    }

    /**
     * Runs after the step. Publishes this step's collisions.
     */
    public void posPhysic() {
        synchronized (collisions) {
            // The copy keeps the snapshot fixed while the next round refills collisions.
            publishedCollisions = Collections.unmodifiableList(new ArrayList<>(collisions));
        }
    }

    /**
     * Told when a collider left (or joined) the body's shape, so the body can refresh its entry in
     * the world.
     */
    public void onDeletedCollider() {
    }

    public boolean isOnPhysics() {
        return getBulletObject() != null;
    }

    public abstract PhysicsController clone();

    public abstract String getTittle();

    public abstract Type getType();

    /**
     * The compound that colliders add their shapes to; null for bodies with a shape of their own.
     */
    public CompoundShape getBulletShape() {
        return null;
    }

    public abstract CollisionObject getBulletObject();

    public void reset() {
        clearCollisions();
    }

    public void turnGarbage() {
        clearCollisions();
    }

    /**
     * Script face of the body; null for bodies that have none.
     */
    public Object toJAVARuntime() {
        return null;
    }

    /**
     * Axes the engine holds still on contact; null when the body freezes none.
     */
    public Freeze getFreeze() {
        return null;
    }

    /**
     * The record for the given object in the current step. A record from the previous step is
     * taken over, so it stays the same instance while the objects keep touching.
     */
    public Collision findCollision(GameObject other) {
        // Matches by identity. Example: A touched in step 1, and update moved its record to
        // lastCollisions. In step 2 the first call for A moves that record into collisions, later
        // calls for A find it in the first loop, and a call for an untouched B returns null.
        synchronized (collisions) {
            for (int i = 0; i < collisions.size(); i++) {
                Collision collision = collisions.get(i);
                if (collision.other == other) return collision;
            }
            for (int i = 0; i < lastCollisions.size(); i++) {
                Collision collision = lastCollisions.get(i);
                if (collision.other == other) {
                    lastCollisions.remove(i);
                    // Only the contact list is emptied; the main fields keep last step's values
                    // until they are written again.
                    collision.contactsList.clear();
                    collisions.add(collision);
                    return collision;
                }
            }
        }
        return null;
    }

    public void addCollision(Collision collision) {
        synchronized (collisions) {
            // No duplicate check: a second record for the same object is kept, and findCollision
            // returns the earlier one.
            collisions.add(collision);
        }
    }

    /**
     * Collisions of the last finished step.
     */
    public List<Collision> getCollisions() {
        return publishedCollisions;
    }

    private void clearCollisions() {
        synchronized (collisions) {
            collisions.clear();
            lastCollisions.clear();
            publishedCollisions = Collections.emptyList();
        }
    }
}
