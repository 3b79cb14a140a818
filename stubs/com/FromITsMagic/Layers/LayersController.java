/*
 * Stand-in for the layer controller of the private jbullet fork that the physics code imports, which no registry
 * serves. It answers whether two layers collide; apply() publishes the layers added since clear().
 */
package com.FromITsMagic.Layers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayersController {
    public static final Layer DEFAULT_LAYER = new Layer() {
        @Override
        public String getName() {
            return "Default";
        }
    };

    private final List<Layer> layers = new ArrayList<>();
    /** Symmetric ignore table of the last apply(); read by the physics and ray threads. */
    private volatile Map<Layer, Set<Layer>> ignoreTable = Collections.emptyMap();

    public void clear() {
        layers.clear();
    }

    public void addLayer(Layer layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
    }

    /**
     * Builds the ignore table from the added layers and the default layer. An ignore set on either
     * side counts for both.
     */
    public void apply() {
        List<Layer> all = new ArrayList<>(layers);
        all.add(DEFAULT_LAYER);
        Map<Layer, Set<Layer>> table = new HashMap<>();
        for (Layer layer : all) {
            for (Layer ignored : layer.ignoreLayers) {
                link(table, layer, ignored);
                link(table, ignored, layer);
            }
        }
        ignoreTable = table;
    }

    private static void link(Map<Layer, Set<Layer>> table, Layer a, Layer b) {
        Set<Layer> set = table.get(a);
        if (set == null) {
            set = new HashSet<>();
            table.put(a, set);
        }
        set.add(b);
    }

    /**
     * A null layer counts as the default layer.
     */
    public boolean needsCollision(Layer layer1, Layer layer2) {
        if (layer1 == null) layer1 = DEFAULT_LAYER;
        if (layer2 == null) layer2 = DEFAULT_LAYER;
        Set<Layer> ignored = ignoreTable.get(layer1);
        return ignored == null || !ignored.contains(layer2);
    }
}
