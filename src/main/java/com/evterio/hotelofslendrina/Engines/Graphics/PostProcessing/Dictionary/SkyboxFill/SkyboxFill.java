/*
 * Builds a shader constructor that pairs SkyboxFillBinder with the Skybox/Atmos fill vertex and
 * fragment sources; each call returns a new instance and adds no conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SkyboxFill;

import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SkyboxFill {
    public static ShaderConstructor build() {
        ShaderConstructor shaderConstructor = new ShaderConstructor(new SkyboxFillBinder());
        shaderConstructor.setBasePosVertex("Skybox/Atmos/FillVertex");
        shaderConstructor.setBasePosFragment("Skybox/Atmos/FillFragment");
        return shaderConstructor;
    }
}
