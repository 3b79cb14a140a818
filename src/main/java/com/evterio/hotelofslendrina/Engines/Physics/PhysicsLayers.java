/*
 * Rebuilds the layer controller that the collision dispatcher uses from the game's physics
 * settings. update rebuilds when a rebuild was requested or when the number of layers changed: it
 * makes one layer per non-default setting, reuses the shared default layer, then links ignore
 * rules by GUID and applies them. Other edits need invalidate to take effect.
 */
package com.evterio.hotelofslendrina.Engines.Physics;

import com.FromITsMagic.Layers.Layer;
import com.FromITsMagic.Layers.LayersController;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class PhysicsLayers {
    public final LayersController layersController = new LayersController(){
        @Override
        public boolean needsCollision(Layer layer1, Layer layer2) {
            return super.needsCollision(layer1, layer2);
        }
    };
    private int layerCount = -1;

    /**
     * Static, so invalidate or any new instance marks every instance, and the first instance to
     * update clears the flag for all.
     */
    private static boolean pendingUpdate = true;

    public PhysicsLayers(){
        pendingUpdate = true;
    }

    public void update(World wOBJ){
        PhysicsSettings ps = Engine.getGameSettings().getPhysicsSettings();

        // A layer count change triggers a rebuild by itself, but edits that keep the count need
        // invalidate.
        if(pendingUpdate || layerCount != ps.layersCount()) {
            pendingUpdate = false;

            layersController.clear();
            layerCount = ps.layersCount();

            for(int i = 0; i < layerCount; i++){
                final com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.Layer layer = ps.layerAt(i);

                if(layer.isDefault){
                    // The shared default layer is cleared and reused instead of replaced, so
                    // references to it stay valid.
                    LayersController.DEFAULT_LAYER.clear();
                    layer.setPhysicsLayer(LayersController.DEFAULT_LAYER);
                } else {
                    final Layer physicsLayer = new Layer() {
                        @Override
                        public String getName() {
                            // The name is read from the settings layer on each call instead of
                            // being copied once.
                            return layer.name.toString();
                        }
                    };

                    layer.setPhysicsLayer(physicsLayer);
                    layersController.addLayer(physicsLayer);
                }
            }

            // Ignore rules are linked in a second pass, after every layer exists, since a rule may
            // point to a layer later in the list.
            for(int i = 0; i < layerCount; i++){
                final com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.Layer layer = ps.layerAt(i);
                for(int x = 0; x < layer.ignoreCount(); x++){
                    OHString ignoreGUID = layer.getIgnoreAt(x);
                    com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.Layer ignoreLayer = ps.findGUID(ignoreGUID);

                    // An ignore GUID with no matching layer stops the rebuild with an exception.
                    if(ignoreLayer == null){
                        throw new NullPointerException("ignore layer cant be null");
                    }

                    layer.getPhysicsLayer().addIgnoreLayer(ignoreLayer.getPhysicsLayer());
                }
            }

            // Applied only after all layers and ignore rules are in place.
            layersController.apply();
        }
    }

    public static void invalidate(){
        pendingUpdate = true;
    }
}
