/*
 * Builds a ShaderConstructor bound to a new SSAOBinder. Only the fragment path is set, with no
 * vertex path and no conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SSAO;

import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SSAO {
    public static ShaderConstructor build() {
        ShaderConstructor constructor = new ShaderConstructor(
                new SSAOBinder()
        );
        constructor.setPosFragment("SSAO/pos");
        return constructor;
    }
}
