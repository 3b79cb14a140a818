/*
 * Stand-in for the CollisionDispatcher of the private jbullet fork that the physics code imports, which no registry
 * serves. On top of the served dispatcher it filters pairs through the configuration's listener
 * and the physics layers, and after each narrow phase tells the per-object collision listeners
 * which objects touch theirs.
 */
package com.FromITsMagic.Dispatch;

import com.FromITsMagic.Layers.LayersController;
import com.FromITsMagic.Utils.CollisionDispatcherListener;
import com.FromITsMagic.Utils.CollisionListener;
import com.FromITsMagic.Utils.CollisionObjects;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.broadphase.DispatcherInfo;
import com.bulletphysics.collision.broadphase.OverlappingPairCache;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.util.ObjectArrayList;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collision dispatcher that rejects a pair when this package's configuration listener or the
 * layers controller says no, before asking the base check. After each dispatch pass it groups the
 * manifolds that have contact points by listening object, then by the other object, so each
 * listener gets one call per touching object with all manifolds of that pair.
 */
public class CollisionDispatcher extends com.bulletphysics.collision.dispatch.CollisionDispatcher {
    private final LayersController layersController;

    public CollisionDispatcher(CollisionConfiguration collisionConfiguration, LayersController layersController) {
        super(collisionConfiguration);
        this.layersController = layersController;
    }

    public LayersController getLayerController() {
        return layersController;
    }

    @Override
    public boolean needsCollision(CollisionObject body0, CollisionObject body1) {
        if (getCollisionConfiguration() instanceof DefaultCollisionConfiguration) {
            CollisionDispatcherListener listener = ((DefaultCollisionConfiguration) getCollisionConfiguration()).getListener();
            if (listener != null && !listener.needsCollision(body0, body1)) {
                return false;
            }
        }
        if (layersController != null && !layersController.needsCollision(CollisionObjects.getCollisionLayer(body0), CollisionObjects.getCollisionLayer(body1))) {
            return false;
        }
        return super.needsCollision(body0, body1);
    }

    @Override
    public void dispatchAllCollisionPairs(OverlappingPairCache pairCache, DispatcherInfo dispatchInfo, Dispatcher dispatcher) {
        super.dispatchAllCollisionPairs(pairCache, dispatchInfo, dispatcher);
        notifyListeners();
    }

    /**
     * Groups the manifolds that hold contact points by listening object and by the object on the
     * other side, then calls each listener once per other object.
     */
    private void notifyListeners() {
        Map<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> touching = null;
        int count = getNumManifolds();
        for (int i = 0; i < count; i++) {
            PersistentManifold manifold = getManifoldByIndexInternal(i);
            if (manifold.getNumContacts() == 0) continue;
            CollisionObject body0 = (CollisionObject) manifold.getBody0();
            CollisionObject body1 = (CollisionObject) manifold.getBody1();
            if (CollisionObjects.getCollisionListener(body0) != null) {
                touching = add(touching, body0, body1, manifold);
            }
            if (CollisionObjects.getCollisionListener(body1) != null) {
                touching = add(touching, body1, body0, manifold);
            }
        }
        if (touching == null) return;

        for (Map.Entry<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> entry : touching.entrySet()) {
            CollisionListener listener = CollisionObjects.getCollisionListener(entry.getKey());
            for (Map.Entry<CollisionObject, ObjectArrayList<PersistentManifold>> other : entry.getValue().entrySet()) {
                listener.notifyCollision(other.getKey(), other.getValue());
            }
        }
    }

    private static Map<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> add(Map<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> touching, CollisionObject self, CollisionObject other, PersistentManifold manifold) {
        // The map is created only on the first listened contact, so a pass without one allocates
        // nothing; identity keys group by object instance rather than by equals.
        if (touching == null) touching = new IdentityHashMap<>();
        Map<CollisionObject, ObjectArrayList<PersistentManifold>> others = touching.get(self);
        if (others == null) {
            others = new LinkedHashMap<>();
            touching.put(self, others);
        }
        ObjectArrayList<PersistentManifold> manifolds = others.get(other);
        if (manifolds == null) {
            manifolds = new ObjectArrayList<>();
            others.put(other, manifolds);
        }
        manifolds.add(manifold);
        return touching;
    }
}
