/*
 * Stores one physics layer for the settings file: its identity, display name, default flag and the
 * GUIDs it ignores. The live physics layer is attached later through setPhysicsLayer and is never
 * saved. ignoreCount and getIgnoreAt let callers walk the ignore list by index.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A physics layer as the game settings store it: a name, a GUID and the GUIDs of the layers it
 * never collides with. The live layer used by the dispatcher is built from it by PhysicsLayers.
 */
public class Layer implements Serializable {
    /**
     * Each new Layer, including one made by the no-argument constructor, starts with a fresh
     * random GUID; a GUID present in loaded data replaces it.
     */
    @Expose public OHString guid = new OHString(StringUtils.randomUUID());
    @Expose public OHString name;
    @Expose public boolean isDefault;
    @Expose public List<OHString> ignoreList = new ArrayList<>();

    /**
     * transient, so it is left out of both the saved JSON and Java serialization and is null again
     * after loading until it is rebuilt.
     */
    private transient com.FromITsMagic.Layers.Layer physicsLayer;

    public Layer() {
    }

    public Layer(String name, boolean isDefault) {
        this.name = new OHString(name);
        this.isDefault = isDefault;
    }

    /**
     * Null until PhysicsLayers has built the layers.
     */
    public com.FromITsMagic.Layers.Layer getPhysicsLayer() {
        return physicsLayer;
    }

    public void setPhysicsLayer(com.FromITsMagic.Layers.Layer physicsLayer) {
        this.physicsLayer = physicsLayer;
    }

    public int ignoreCount() {
        // A null ignoreList from loaded data counts as empty; getIgnoreAt expects 0 <= index <
        // ignoreCount().
        return ignoreList == null ? 0 : ignoreList.size();
    }

    public OHString getIgnoreAt(int index) {
        return ignoreList.get(index);
    }
}
