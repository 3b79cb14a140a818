/*
 * Builds a shader constructor for a skybox pass from the Skybox/Lite vertex and fragment sources,
 * with a hasAlbedo condition added.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Skybox.Simple;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SimpleCubemapSkybox {
    /**
     * Each call returns a new constructor that owns its own SSBinder, so callers never share
     * binder state.
     */
    public static ShaderConstructor build() {
        ShaderConstructor shaderConstructor = new ShaderConstructor(new SSBinder());
        shaderConstructor.setBasePosVertex("Skybox/Lite/vertex");
        shaderConstructor.setBasePosFragment("Skybox/Lite/pos");
        shaderConstructor.addPosCondition(new RTCCCondition("hasAlbedo"));
        return shaderConstructor;
    }
}
