/*
 * Weak handle to a Layer: validate and weakTest run the same reachability check, and get returns
 * null once the layer is collected.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Layers;

import java.lang.ref.WeakReference;

public class LayerReference {
    public WeakReference<Layer> weak = null;

    public LayerReference(Layer layer){
        weak = new WeakReference<>(layer);
    }
    public boolean validate(){
        return weak.get() != null;
    }
    public boolean weakTest(){
        return weak.get() != null;
    }
    public Layer get(){
        return weak.get();
    }
}
