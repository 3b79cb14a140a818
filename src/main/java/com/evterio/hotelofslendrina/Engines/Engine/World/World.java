/*
 * Holds a scene's top-level objects and its five settings objects, and turns them to and from JSON
 * through ClassExporter's Gson builder. The objects are written and read by hand under the
 * "objects" key. After deserialize, the loader calls countAsync and then loadAsync, which walk the
 * same object trees depth first. turnGarbage ends the world by destroying its objects and emptying
 * the list.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.BakeSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.EditorCameraSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.NavMeshSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.PhysicsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene: its top-level objects and its settings. Written as the settings' JSON plus an
 * "objects" array holding each object as GameObject.serialize writes it.
 */
public class World {
    @Expose
    private LigthSettings ligthSettings = new LigthSettings();
    @Expose
    private PhysicsSettings physicsSettings = new PhysicsSettings();
    @Expose
    private NavMeshSettings navMeshSettings = new NavMeshSettings();
    @Expose
    private BakeSettings bakeSettings = new BakeSettings();
    @Expose
    private EditorCameraSettings editorCameraSettings = new EditorCameraSettings();

    /**
     * Final and returned as is by getObjects, so callers work on the world's own list. It is
     * filled by hand in deserialize rather than by the builder.
     */
    private final List<GameObject> objects = new ArrayList<>();

    /**
     * Statistics of the last frame, filled in by the engine and the renderers.
     */
    public int ObjCount, matrixCount, pooledObjectCount, visiblePooledObjectCount, physicsObjsCount,
            physicsCollidersCount, drawCalls, componentCount, renderedVertices, renderedTriangles;

    public List<GameObject> getObjects() {
        return objects;
    }

    public LigthSettings getLigthSettings() {
        // These null checks rebuild settings that a read file set to null, so these getters never
        // return null.
        if (ligthSettings == null) ligthSettings = new LigthSettings();
        return ligthSettings;
    }

    public PhysicsSettings getPhysicsSettings() {
        if (physicsSettings == null) physicsSettings = new PhysicsSettings();
        return physicsSettings;
    }

    public NavMeshSettings getNavMeshSettings() {
        if (navMeshSettings == null) navMeshSettings = new NavMeshSettings();
        return navMeshSettings;
    }

    public JsonElement serialize() {
        // The builder gives the settings part, and the objects array is added afterwards under the
        // key deserialize looks for.
        JsonObject json = ClassExporter.getBuilder().toJsonTree(this).getAsJsonObject();
        JsonArray array = new JsonArray();
        for (int i = 0; i < objects.size(); i++) {
            GameObject gameObject = objects.get(i);
            // Null slots and destroyed objects are left out, so a list of 3 objects with one of
            // them garbage writes an array of 2.
            if (gameObject != null && !gameObject.isGarbage()) array.add(gameObject.serialize());
        }
        json.add("objects", array);
        return json;
    }

    /**
     * Reads a world written by serialize. Objects that fail to read are left out; old-format
     * components are upgraded. Throws on JSON that is not a world.
     */
    public static World deserialize(String json) {
        // Throws if the text is not JSON or its top level is not an object. loadWorld catches this
        // and falls back to an empty world.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        World world = ClassExporter.getBuilder().fromJson(object, World.class);
        // A missing or non-array objects entry gives a world with no objects instead of an error.
        if (object.has("objects") && object.get("objects").isJsonArray()) {
            JsonArray array = object.getAsJsonArray("objects");
            for (int i = 0; i < array.size(); i++) {
                GameObject gameObject = GameObject.deserialize(array.get(i), true, false);
                // A null result drops only that entry, and the others keep their order.
                if (gameObject != null) world.objects.add(gameObject);
            }
        }
        return world;
    }

    /**
     * Step count of loadAsync: the steps of every component in the world.
     */
    public int countAsync() {
        int count = 0;
        for (int i = 0; i < objects.size(); i++) count += countAsync(objects.get(i));
        return count;
    }

    private static int countAsync(GameObject gameObject) {
        int count = 0;
        // A node's count is its components' steps plus its children's, so a root with 2 steps and
        // one child with 3 gives 5. Null components add nothing.
        for (int i = 0; i < gameObject.componentCount(); i++) {
            Component component = gameObject.componentAt(i);
            if (component != null) count += component.countAsync();
        }
        for (int i = 0; i < gameObject.childrenCount(); i++) count += countAsync(gameObject.childAt(i));
        return count;
    }

    /**
     * Lets every component load its files (models, materials, terrain data) before the first
     * frame, reporting to listener.
     */
    public void loadAsync(WorldLoadProgress listener) {
        for (int i = 0; i < objects.size(); i++) loadAsync(objects.get(i), listener);
    }

    private static void loadAsync(GameObject gameObject, WorldLoadProgress listener) {
        for (int i = 0; i < gameObject.componentCount(); i++) {
            Component component = gameObject.componentAt(i);
            if (component == null) continue;
            // A failing component is printed and skipped, so the remaining components and children
            // still load.
            try {
                component.loadAsync(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < gameObject.childrenCount(); i++) loadAsync(gameObject.childAt(i), listener);
    }

    /**
     * Destroys every object of the world.
     */
    public void turnGarbage() {
        // Each object is destroyed before the list is cleared. Afterwards the world holds none and
        // would serialize an empty array.
        for (int i = 0; i < objects.size(); i++) {
            GameObject gameObject = objects.get(i);
            if (gameObject != null) gameObject.turnGarbage();
        }
        objects.clear();
    }
}
