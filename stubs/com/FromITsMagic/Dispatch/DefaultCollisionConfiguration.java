/*
 * Stand-in for the DefaultCollisionConfiguration of the private jbullet fork that the physics code imports, which no
 * registry serves: the served configuration plus the pair filter that its dispatcher consults.
 */
package com.FromITsMagic.Dispatch;

import com.FromITsMagic.Utils.CollisionDispatcherListener;

public class DefaultCollisionConfiguration extends com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration {
    private volatile CollisionDispatcherListener listener;

    public void setListener(CollisionDispatcherListener listener) {
        this.listener = listener;
    }

    public CollisionDispatcherListener getListener() {
        return listener;
    }
}
