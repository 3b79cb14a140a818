/*
 * Keeps a static registry of listeners that are notified around a world reload. beforeDestroy and
 * afterReload call every listener on the calling thread, in registration order, while the list's
 * monitor is held. afterReload then schedules clear on each listener through Engine.runOnEngine.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Runnables.EngineRunnable;

import java.util.ArrayList;
import java.util.List;

public class WorldLoadReferenceHandler {

    private static final List<Listener> listeners = new ArrayList<>();

    /**
     * A null listener is rejected with a NullPointerException. Duplicates are not checked, so a
     * listener added twice is called twice.
     */
    public static void addListener(Listener listener){
        if(listener == null) throw new NullPointerException("Listener can't be null");

        synchronized (listeners){
            listeners.add(listener);
        }
    }

    /**
     * Removes only the first matching registration.
     */
    public static void removeListener(Listener listener){
        if(listener == null) throw new NullPointerException("Listener can't be null");

        synchronized (listeners){
            listeners.remove(listener);
        }
    }

    public static void beforeDestroy() {
        synchronized (listeners){
            for (int x = 0; x < listeners.size(); x++) {
                Listener listener = listeners.get(x);
                listener.beforeDestroy();
            }
        }
    }

    public static void afterReload() {
        synchronized (listeners){
            for (int x = 0; x < listeners.size(); x++) {
                Listener listener = listeners.get(x);
                listener.afterReload();
            }
        }
        // The clear calls are not made here but handed to an EngineRunnable, so they run only
        // after every afterReload callback above has returned.
        Engine.runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
            @Override
            public boolean run() {
                synchronized (listeners) {
                    for (int x = 0; x < listeners.size(); x++) {
                        Listener listener = listeners.get(x);
                        listener.clear();
                    }
                    return false;
                }
            }
        },10));
    }

    public interface Listener {

        void beforeDestroy();

        void afterReload();

        void clear();
    }
}
