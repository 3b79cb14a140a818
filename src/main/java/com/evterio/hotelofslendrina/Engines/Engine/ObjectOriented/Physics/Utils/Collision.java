/*
 * Plain data records with public fields and no logic; a Collision is reused from step to step
 * while the same object keeps touching, with its contact list emptied each time.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * What one physics controller touched in the last step: the other object, the first contact in
 * the main fields and any further contacts in contactsList. collider is the other side's collider.
 */
public class Collision {
    public GameObject other;
    public PhysicsController otherPhysicsController;
    public Vector3 normal;
    public Vector3 contactPoint;
    public float appliedImpulse;
    public float distance;
    public Collider collider;
    /**
     * Final, so a record keeps one list for its whole life; PhysicsController.findCollision
     * empties it when the record is carried into a new step.
     */
    public final List<Contact> contactsList = new ArrayList<>();

    public static class Contact {
        /**
         * Final vectors, so a Contact's values are written in place rather than replaced.
         */
        public final Vector3 normal = new Vector3();
        public final Vector3 contactPoint = new Vector3();
        public float appliedImpulse;
        public float distance;
        public Collider collider;
    }
}
