/*
 * Builds the ShaderConstructor named "InfinityGrid/Simple", pairing a new InfinityGridBinder with
 * the infinity grid's deferred vertex and fragment shader paths.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class InfinityGrid {
    public static ShaderConstructor build(){
        ShaderConstructor sc = new ShaderConstructor("InfinityGrid/Simple", new InfinityGridBinder());

        sc.setDeferredVertex("Material/InfinityGrid/vertex");
        sc.setDeferredFragment("Material/InfinityGrid/fragment");

        return sc;
    }
}
