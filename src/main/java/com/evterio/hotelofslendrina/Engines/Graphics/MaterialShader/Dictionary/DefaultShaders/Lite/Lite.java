/*
 * Builds the "Lite/Diffuse" ShaderConstructor with a LiteDiffuseBinder, base deferred vertex and
 * fragment sources, and two named deferred conditions, useWorldUV and disableAlpha.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Lite {
    public static ShaderConstructor buildDiffuse(){
        ShaderConstructor sc = new ShaderConstructor("Lite/Diffuse", new LiteDiffuseBinder());

        sc.setBaseDeferredVertex("Material/Lite/diffuseVertex");
        sc.setBaseDeferredFragment("Material/Lite/diffuseFragment");

        sc.addDeferredCondition(new RTCCCondition("useWorldUV"));
        sc.addDeferredCondition(new RTCCCondition("disableAlpha"));

        return sc;
    }
}
