/*
 * Runs a subclass's parallelUpdate inside the engine's parallel stage by wrapping it in an
 * anonymous Component bound to a private holder GameObject. The first attach registers that
 * component with the engine. After that, attach and detach only flip the attached flag, and the
 * wrapper checks the flag at the start of every run. The attaches counter and the attachesAtRun
 * snapshot are shared between the attaching thread and the worker. Both are guarded by the
 * component's own monitor, which the wrapper and attach/detach all lock.
 */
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
    /**
     * The holder never joins a world, so it exists only to give the wrapper component an object to
     * report.
     */
    private final GameObject holder = new GameObject("UpdateModule", new Transform());
    private final Component component = new Component("UpdateModule") {
        @Override
        public void parallelStart(GameObject gameObject, boolean isEditor) {
            // Forwarding here means the first parallel frame also does the module's work instead
            // of skipping it.
            parallelUpdate(gameObject, isEditor);
        }

        @Override
        public void parallelUpdate(GameObject gameObject, boolean isEditor) {
            // Here `this` is the anonymous component, the same monitor attach and detach lock, so
            // reading the flag and taking the snapshot can't interleave with them.
            synchronized (this) {
                if (!attached) return;
                // Example: a run starts with attaches at 3 and snapshots 3; another thread
                // attaches during the run (4); the run's detach sees 4 != 3 and leaves the module
                // attached for one more frame.
                attachesAtRun = attaches;
            }
            // Called outside the lock so the module's work never blocks attach or detach on other
            // threads.
            UpdateModule.this.parallelUpdate();
        }
    };
    private boolean attached = false;
    /**
     * Once added, the component stays in the engine's list and the flag alone says whether the
     * module runs, so a detach and an attach in the same frame keep their order.
     */
    private boolean added = false;
    /**
     * attaches grows on every attach call; attachesAtRun is written only by the wrapper at the
     * start of a run.
     */
    private int attaches, attachesAtRun;

    public UpdateModule() {
        // Binds the component to the holder before any attach can hand it to the engine.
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
            attaches++;
            attached = true;
            // Only the first attach reaches the registration below; later ones just count and set
            // the flag.
            if (added) return;
            added = true;
        }
        // Registration runs outside the lock; added was already set inside it, so two racing first
        // attaches still register only once.
        Engine.addParallelComponent(component);
    }

    /**
     * Modules detach themselves when their run found no work; work handed over by an attach since
     * that run began (on another thread) keeps the module running one more time.
     */
    public void detach() {
        synchronized (component) {
            // Equality alone decides, so an attach made after the current run began always wins
            // over this detach.
            if (attaches == attachesAtRun) attached = false;
        }
    }
}
