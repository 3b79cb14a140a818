/*
 * Stand-in for the physics layer of the private jbullet fork that the physics code imports, which no registry serves:
 * a named layer that lists the layers it never collides with.
 */
package com.FromITsMagic.Layers;

import java.util.ArrayList;
import java.util.List;

public abstract class Layer {
    final List<Layer> ignoreLayers = new ArrayList<>();

    public abstract String getName();

    public void addIgnoreLayer(Layer layer) {
        if (layer != null && !ignoreLayers.contains(layer)) {
            ignoreLayers.add(layer);
        }
    }

    /**
     * Forgets every ignored layer.
     */
    public void clear() {
        ignoreLayers.clear();
    }
}
