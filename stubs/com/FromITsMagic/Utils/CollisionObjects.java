/*
 * Stand-in for CollisionObject.setCollisionLayer and setCollisionListener of the private
 * jbullet fork that the physics code imports, which no registry serves. The served CollisionObject has no room for them, so they
 * are kept here per object, weakly, and read by the dispatcher and the ray callbacks.
 */
package com.FromITsMagic.Utils;

import com.FromITsMagic.Layers.Layer;
import com.FromITsMagic.Layers.LayersController;
import com.bulletphysics.collision.dispatch.CollisionObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CollisionObjects {
    private static final Map<CollisionObject, Layer> layers = Collections.synchronizedMap(new WeakHashMap<CollisionObject, Layer>());
    private static final Map<CollisionObject, CollisionListener> listeners = Collections.synchronizedMap(new WeakHashMap<CollisionObject, CollisionListener>());

    private CollisionObjects() {
    }

    public static void setCollisionLayer(CollisionObject object, Layer layer) {
        if (layer == null) {
            layers.remove(object);
        } else {
            layers.put(object, layer);
        }
    }

    /**
     * Objects without a layer are on the default layer.
     */
    public static Layer getCollisionLayer(CollisionObject object) {
        Layer layer = object == null ? null : layers.get(object);
        return layer != null ? layer : LayersController.DEFAULT_LAYER;
    }

    public static void setCollisionListener(CollisionObject object, CollisionListener listener) {
        if (listener == null) {
            listeners.remove(object);
        } else {
            listeners.put(object, listener);
        }
    }

    public static CollisionListener getCollisionListener(CollisionObject object) {
        return object == null ? null : listeners.get(object);
    }
}
