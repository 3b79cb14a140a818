/*
 * Plain data holder for one object to create in a scene. Its public mutable fields are stored
 * exactly as passed, with no checks and nulls kept.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates;

/**
 * A file to place in the world: an OBJ model (shown with the given material) or a prefab.
 */
public class InstantiateObj {
    public enum Type {
        OBJ,
        PREFAB
    }

    public Type type;
    public String inProjectDirectory;
    public String onSceneName;
    public String material;

    public InstantiateObj(Type type, String inProjectDirectory, String onSceneName, String material) {
        this.type = type;
        this.inProjectDirectory = inProjectDirectory;
        this.onSceneName = onSceneName;
        this.material = material;
    }
}
