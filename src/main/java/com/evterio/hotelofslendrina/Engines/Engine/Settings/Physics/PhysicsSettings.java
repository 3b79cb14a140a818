/*
 * Keeps the ordered list of physics layers saved with the game settings and looks layers up by
 * index or by GUID. onDeserialize must run after loading: it repairs a missing list or a missing
 * default layer, then calls PhysicsLayers.invalidate so the live layers are built again from this
 * data.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Physics.PhysicsLayers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's physics layers. There is always one default layer, which objects without a layer
 * use.
 */
public class PhysicsSettings implements Serializable {
    @Expose private List<Layer> layers = new ArrayList<>();

    public PhysicsSettings() {
        // A fresh settings object starts with exactly one layer, the default.
        layers.add(new Layer("Default", true));
    }

    /**
     * Restores the default layer if the loaded data has none, and has the layers rebuilt.
     */
    public void onDeserialize() {
        // Loaded data may have no list at all; that is treated as empty, so a default is added
        // below.
        if (layers == null) layers = new ArrayList<>();
        boolean hasDefault = false;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).isDefault) {
                hasDefault = true;
                break;
            }
        }
        // The default goes in at index 0. Loaded layers A and B with no default become Default, A,
        // B.
        if (!hasDefault) layers.add(0, new Layer("Default", true));
        PhysicsLayers.invalidate();
    }

    public int layersCount() {
        return layers.size();
    }

    public Layer layerAt(int index) {
        return layers.get(index);
    }

    /**
     * Returns null when no layer has the GUID.
     */
    public Layer findGUID(OHString guid) {
        if (guid == null) return null;
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            // Layers with a null GUID are skipped, never matched.
            if (layer.guid != null && layer.guid.equals(guid)) return layer;
        }
        return null;
    }
}
