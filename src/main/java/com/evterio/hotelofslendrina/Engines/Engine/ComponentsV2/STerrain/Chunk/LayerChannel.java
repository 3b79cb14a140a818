/*
 * Pairs one TerrainLayer with its TerrainLayerData for one color channel of a LayerMap. While the
 * map paints, it records whether any sampled pixel had nonzero intensity. LayerMap resets that
 * record at the start of each paint, and getIntensity sets it again. A separate rendered flag is
 * only stored and returned.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;

public class LayerChannel {

    private TerrainLayer layer;
    private TerrainLayerData data;
    /**
     * Once set, stays true until resetInfluenceStatus. Example: samples 0, 0, 0.3 leave it true.
     */
    private boolean hasInfluence;
    private boolean rendered = false;

    public LayerChannel(TerrainLayer layer, TerrainLayerData data) {
        this.layer = layer;
        this.data = data;
    }

    public TerrainLayer getLayer() {
        return layer;
    }

    public void setLayer(TerrainLayer layer) {
        this.layer = layer;
    }

    /**
     * getSize and getSpecular read straight from the layer, so the layer must be set.
     */
    public float getSize() {
        return layer.getSize();
    }

    public float getSpecular() {
        return layer.getSpecular();
    }

    public TerrainLayerData getData() {
        return data;
    }

    public void setData(TerrainLayerData data) {
        this.data = data;
    }

    /**
     * Requires non-null data, unlike isPreparedToPaint. Only values above zero mark influence, so
     * zero or negative samples leave it unchanged.
     */
    public float getIntensity(int x, int y) {
        float v = data.getIntensity(x, y);

        if (!hasInfluence && v > 0) {
            hasInfluence = true;
        }

        return v;
    }

    public boolean isPreparedToPaint() {
        // A channel without data never counts as prepared, which holds back painting of its whole
        // LayerMap.
        if (data == null) {
            return false;
        }

        return data.isPreparedToPaint();
    }

    public boolean hasInfluence() {
        return hasInfluence;
    }

    public void resetInfluenceStatus() {
        hasInfluence = false;
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }
}
