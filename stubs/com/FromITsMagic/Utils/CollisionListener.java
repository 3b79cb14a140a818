/*
 * Stand-in for CollisionObject.CollisionListener of the private jbullet fork that the physics code imports, which no
 * registry serves. After each narrow phase the dispatcher hands a listener every other object that
 * has contact points with its own object, with the manifolds of that pair.
 */
package com.FromITsMagic.Utils;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.util.ObjectArrayList;

public interface CollisionListener {
    void notifyCollision(CollisionObject other, ObjectArrayList<PersistentManifold> manifolds);
}
