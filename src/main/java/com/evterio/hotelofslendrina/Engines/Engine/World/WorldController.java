/*
 * Keeps one current world in static state shared by every caller. loadWorld reads a world or makes
 * an empty one; setWorld tears down the old world, runs the new one's component loading, publishes
 * it and then notifies listeners. All of this runs on the caller's thread.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import android.content.Context;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the loaded world and swaps it: loading reads the world file, lets its components load
 * their files, then hands it to the engine and tells the listeners.
 */
public class WorldController {
    public static volatile World loadedWorld;
    /**
     * Volatile, so threads polling isLoaded see the flag and loadedWorld change.
     */
    private static volatile boolean loaded = false;

    private static final List<WorldListener> listeners = new ArrayList<>();

    public static void addListener(WorldListener listener) {
        if (listener == null) throw new NullPointerException("listener can't be null");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * True once a world is in place and done loading.
     */
    public static boolean isLoaded() {
        return loaded && loadedWorld != null;
    }

    /**
     * Loads the world file (a path as ClassExporter reads it, e.g. in the loaded project). A file
     * that is missing or can't be read gives an empty world. Runs on the calling thread.
     */
    public World loadWorld(String file, Context context) {
        World world = null;
        // A null path skips reading and leads to the empty world below.
        String json = file != null ? ClassExporter.loadJson(file, context) : null;
        if (json != null) {
            try {
                world = World.deserialize(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (world == null) {
            System.out.println("World " + file + " could not be read, starting an empty world");
            world = new World();
        }
        setWorld(world);
        return world;
    }

    private void setWorld(World world) {
        // Cleared first, so isLoaded reports false for the whole swap and load.
        loaded = false;
        World old = loadedWorld;
        if (old != null) {
            // Teardown order: reference handling first, then instantiated objects, then the
            // world's own objects.
            WorldLoadReferenceHandler.beforeDestroy();
            WorldInstantiate.turnGarbage();
            old.turnGarbage();
        }

        // Steps are counted before loading so progress has its total. The whole load finishes
        // before loadedWorld is set.
        world.loadAsync(new WorldLoadProgress(world.countAsync()));

        loadedWorld = world;
        loaded = true;
        // Only a reload gets afterReload, which pairs it with the beforeDestroy call above.
        if (old != null) WorldLoadReferenceHandler.afterReload();

        synchronized (listeners) {
            // The list stays locked while listeners run, so addListener on another thread waits
            // until every listener has been told.
            for (int i = 0; i < listeners.size(); i++) listeners.get(i).onWorldChange();
        }
    }
}
