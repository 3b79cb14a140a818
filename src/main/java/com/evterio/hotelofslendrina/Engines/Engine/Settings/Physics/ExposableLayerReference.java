/*
 * Resolves a stored layer GUID first to a Layer of the game's physics settings, then to the live
 * physics layer built for it. getLayer gives null for a missing or unknown GUID. getPhysicsLayer
 * turns every such case into LayersController.DEFAULT_LAYER, including a known layer that
 * PhysicsLayers has not built yet.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics;

import com.FromITsMagic.Layers.LayersController;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

/**
 * A saved reference to a physics layer by GUID. No GUID, or a GUID no layer has, means the
 * default layer.
 */
public class ExposableLayerReference implements Serializable {
    @Expose private OHString layerGUID;

    public Layer getLayer() {
        // A null GUID returns null without touching the game settings.
        if (layerGUID == null) return null;
        return Engine.getGameSettings().getPhysicsSettings().findGUID(layerGUID);
    }

    public com.FromITsMagic.Layers.Layer getPhysicsLayer() {
        Layer layer = getLayer();
        // Both checks are needed: the GUID may match no layer, or match one whose live layer is
        // still null.
        if (layer != null && layer.getPhysicsLayer() != null) return layer.getPhysicsLayer();
        return LayersController.DEFAULT_LAYER;
    }

    @Override
    public ExposableLayerReference clone() {
        ExposableLayerReference reference = new ExposableLayerReference();
        reference.layerGUID = OHString.clone(layerGUID);
        return reference;
    }
}
