/*
 * Builds the ShaderConstructor for the simple atlas material, named with an AtlasBinder. It points
 * the deferred pass at the atlas vertex and fragment sources, uses the stock depth and shadow
 * stages, and registers four named deferred conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Atlas {

    public static ShaderConstructor simpleBuild() {
        ShaderConstructor sc = new ShaderConstructor("MagicAtlas/Simple",new AtlasBinder());

        sc.setDeferredVertex("Material/Atlas/SimpleVertex");
        sc.setDeferredFragment("Material/Atlas/SimpleFragment");

        sc.setPTDepthVertex();
        sc.setPTDepthFragment();

        sc.setBaseShadowsVertex();
        sc.setBaseShadowsFragment();

        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));
        sc.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addDeferredCondition(new RTCCCondition("hasLight"));
        sc.addDeferredCondition(new RTCCCondition("enableFog"));

        return sc;
    }

}
