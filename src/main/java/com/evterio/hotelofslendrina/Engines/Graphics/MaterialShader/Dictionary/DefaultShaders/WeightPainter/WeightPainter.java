/*
 * Builds a ShaderConstructor named "Editor/Skin/Weight" with a new WeightPainterBinder and sets
 * its deferred vertex and fragment shader paths.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter;

import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

/**
 * builds the weight painter shader
 */
public class WeightPainter {
    public static ShaderConstructor build() {
        // Each call creates its own binder, so shaders from separate builds do not share diffuse
        // or data values.
        ShaderConstructor sc = new ShaderConstructor("Editor/Skin/Weight",
                new WeightPainterBinder());
        sc.setDeferredVertex("Material/WeightPainter/vertex");
        sc.setDeferredFragment("Material/WeightPainter/fragment");
        return sc;
    }
}
