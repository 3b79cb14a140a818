/*
 * Stand-in for the pair filter of the private jbullet fork that the physics code imports, which no registry serves.
 * The collision dispatcher asks it about every pair before the narrow phase.
 */
package com.FromITsMagic.Utils;

import com.bulletphysics.collision.dispatch.CollisionObject;

public interface CollisionDispatcherListener {
    boolean needsCollision(CollisionObject body0, CollisionObject body1);
}
