/*
 * Wraps a prebuilt Bullet CollisionShape for a single triangle with its corners and an edge-length
 * measure computed once in the constructor.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * One triangle of a collider as its own Bullet shape, with its three corners and its size (the
 * longest edge), so it can be taken out of and put back into a compound on its own.
 */
public class ColliderPair {
    public final Vector3 v0;
    public final Vector3 v1;
    public final Vector3 v2;
    public final float triangleMagnitude;
    private final CollisionShape shape;

    public ColliderPair(CollisionShape shape, Vector3 v0, Vector3 v1, Vector3 v2) {
        this.shape = shape;
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        // Longest of the three edges: corners (0,0,0), (3,0,0), (0,4,0) give edges 3, 5 and 4, so
        // 5.
        this.triangleMagnitude = Math.max(v0.distance(v1), Math.max(v1.distance(v2), v2.distance(v0)));
    }

    public CollisionShape getShape() {
        return shape;
    }
}
