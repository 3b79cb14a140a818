package com.evterio.hotelofslendrina.Engines.Engine.Modules;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;

/**
 * Engine-wide work that runs in the engine's parallel update stage, once a frame, while attached.
 * It rides on a component of a holder object that belongs to no world.
 */
public abstract class UpdateModule {
    private final GameObject holder = new GameObject("UpdateModule", new Transform());
    private final Component component = new Component("UpdateModule") {
        @Override
        public void parallelStart(GameObject gameObject, boolean isEditor) {
            UpdateModule.this.parallelUpdate();
        }

        @Override
        public void parallelUpdate(GameObject gameObject, boolean isEditor) {
            UpdateModule.this.parallelUpdate();
        }
    };
    private boolean attached = false;

    public UpdateModule() {
        component.gameObject = holder;
        // The holder is in no world, so nothing else pre-updates it: mark it active once here
        holder.getComponentsEngine().preUpdate(false);
    }

    public abstract void parallelUpdate();

    /**
     * Attaching twice is the same as once.
     */
    public void attach() {
        synchronized (component) {
            if (attached) return;
            attached = true;
        }
        Engine.addParallelComponent(component);
    }

    public void detach() {
        synchronized (component) {
            if (!attached) return;
            attached = false;
        }
        Engine.removeParallelComponent(component);
    }
}
