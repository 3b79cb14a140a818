/*
 * Holds a component only through a weak reference, so keeping this holder never stops the garbage
 * collector from reclaiming the component.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;

import java.lang.ref.WeakReference;

public class ComponentReference {
    private WeakReference<Component> weakVertex = null;

    public ComponentReference(Component vertex) {
        weakVertex = new WeakReference<>(vertex);
    }

    /**
     * True while the component is still reachable; once it has been collected, get returns null
     * from then on.
     */
    public boolean validate(){
        return weakVertex.get() != null;
    }

    public Component get(){
        return weakVertex.get();
    }
}
