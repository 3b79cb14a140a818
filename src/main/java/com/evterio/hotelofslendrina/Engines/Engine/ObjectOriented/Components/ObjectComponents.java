/*
 * Keeps an object's component list under its own lock, plus two pending lists each under its own
 * monitor. add and remove may come from any thread. The engine's parallel list is changed only in
 * applyPending, which preUpdate, disabledPreUpdate and posUpdate call. update and disabledUpdate
 * run the engine-thread hooks and read the list without locking.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of one GameObject and their frame calls. Every attached component also runs in
 * the engine's parallel update: a component added or removed joins or leaves that list at the
 * object's next preUpdate (or posUpdate), never while the workers stream it.
 */
public class ObjectComponents {
    private final GameObject gameObject;
    /**
     * Every attached component, in the order added, with no duplicates.
     */
    private final List<Component> components = new ArrayList<>();
    /**
     * Components added since the last applyPending that have not yet been handed to the engine's
     * parallel list.
     */
    private final List<Component> pendingAdd = new ArrayList<>();
    /**
     * Components removed since the last applyPending that are still in the engine's parallel list.
     */
    private final List<Component> pendingRemove = new ArrayList<>();

    /**
     * Written by preUpdate, read by the parallel workers of the same frame.
     */
    public volatile GameObject preUpdateObject;
    /**
     * preUpdateIsActive is true after preUpdate and false after disabledPreUpdate.
     */
    public volatile boolean preUpdateIsEditor, preUpdateIsActive;

    /**
     * Taken from the last pre-update and passed to every engine-thread hook; before any pre-update
     * it is false.
     */
    private boolean isEditor;

    public ObjectComponents(GameObject gameObject) {
        this.gameObject = gameObject;
        this.preUpdateObject = gameObject;
    }

    /**
     * A null component is ignored.
     */
    public void add(Component component) {
        if (component == null) return;
        // The component is bound to this object before the duplicate check, so adding it again
        // still rebinds it.
        component.gameObject = gameObject;
        synchronized (components) {
            // contains uses equals, so a second add of the same instance changes nothing and is
            // not queued again.
            if (components.contains(component)) return;
            components.add(component);
        }
        synchronized (pendingAdd) {
            pendingAdd.add(component);
        }
    }

    public boolean remove(Component component) {
        boolean removed;
        synchronized (components) {
            // A component not in the list returns false without onDetach or any queueing.
            removed = components.remove(component);
        }
        if (removed) {
            synchronized (pendingAdd) {
                // Not in the engine's parallel list yet: dropping the pending add is enough
                if (pendingAdd.remove(component)) {
                    component.onDetach();
                    return true;
                }
            }
            // Already in the engine's list, so its removal waits for the next applyPending.
            synchronized (pendingRemove) {
                pendingRemove.add(component);
            }
            component.onDetach();
        }
        return removed;
    }

    public int count() {
        synchronized (components) {
            return components.size();
        }
    }

    public Component get(int index) {
        synchronized (components) {
            if (index < 0 || index >= components.size()) return null;
            return components.get(index);
        }
    }

    public int countUnsafe() {
        // No lock, so only the engine thread, which applies the frame's changes, should rely on
        // it.
        return components.size();
    }

    public Component getUnsafe(int index) {
        return components.get(index);
    }

    private void applyPending() {
        // Removals go first. A component removed and then re-added before one applyPending ends up
        // in the parallel list; the reverse order would leave it out.
        synchronized (pendingRemove) {
            for (int i = 0; i < pendingRemove.size(); i++)
                Engine.removeParallelComponent(pendingRemove.get(i));
            pendingRemove.clear();
        }
        synchronized (pendingAdd) {
            for (int i = 0; i < pendingAdd.size(); i++)
                Engine.addParallelComponent(pendingAdd.get(i));
            pendingAdd.clear();
        }
    }

    public void preUpdate(boolean isEditor) {
        this.isEditor = isEditor;
        applyPending();
        preUpdateObject = gameObject;
        preUpdateIsEditor = isEditor;
        // The flags are written after the pending lists are applied, so workers reading them this
        // frame see the settled list.
        preUpdateIsActive = true;
    }

    public void disabledPreUpdate(boolean isEditor) {
        this.isEditor = isEditor;
        applyPending();
        preUpdateObject = gameObject;
        preUpdateIsEditor = isEditor;
        preUpdateIsActive = false;
    }

    /**
     * A component's first enabled frame runs start, every later one update.
     */
    public void update() {
        // The count is read once; components added during the loop wait for the next frame. The
        // size check in the condition also stops the loop if the list shrinks.
        int count = countUnsafe();
        for (int i = 0; i < count && i < components.size(); i++) {
            Component component = components.get(i);
            if (component == null) continue;
            component.gameObject = gameObject;
            try {
                if (component.enabled) {
                    if (!component.isStartRunned()) {
                        // Marked before start runs, so a start that throws is not retried: the
                        // next frame goes to update.
                        component.markStartRunned();
                        component.start(gameObject, isEditor);
                    } else {
                        component.update(gameObject, isEditor);
                    }
                } else {
                    component.disabledUpdate(gameObject, isEditor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disabledUpdate() {
        int count = countUnsafe();
        for (int i = 0; i < count && i < components.size(); i++) {
            Component component = components.get(i);
            if (component == null) continue;
            component.gameObject = gameObject;
            try {
                component.disabledUpdate(gameObject, isEditor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after physics and rendering; components have no own step here, it only settles the
     * pending list so removals of this frame are out of the parallel list before the next one.
     */
    public void posUpdate() {
        applyPending();
    }

    /**
     * Detaches every component and takes them all out of the parallel update.
     */
    public void clear() {
        List<Component> all;
        synchronized (components) {
            // Copied under the lock so onDetach and the engine calls below run without holding it.
            all = new ArrayList<>(components);
            components.clear();
        }
        synchronized (pendingAdd) {
            // Pending adds are dropped, and removeParallelComponent is still called for every
            // component, including ones that never reached the parallel list; queued removals stay
            // for the next applyPending.
            pendingAdd.clear();
        }
        for (int i = 0; i < all.size(); i++) {
            Component component = all.get(i);
            Engine.removeParallelComponent(component);
            component.onDetach();
        }
    }
}
