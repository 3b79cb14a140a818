/*
 * Static factories that build ShaderConstructor descriptions for two transparent material shaders.
 * Each one names the shader, attaches a new binder, sets the forward vertex and fragment sources,
 * turns on the PTDepth and BaseShadows stages, and registers the forward-pass switches the binder
 * can set.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCInt;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Transparent {

    public static ShaderConstructor selfIluminBuild() {
        ShaderConstructor sc = new ShaderConstructor("Transparent/SelfIlumin", new TransparentSelfIluminBinder());

        sc.setForwardVertex("Material/Transparent/SelfIluminVertex");
        sc.setForwardFragment("Material/Transparent/SelfIluminFragment");

        sc.setPTDepthVertex();
        sc.setPTDepthFragment();

        sc.setBaseShadowsVertex();
        sc.setBaseShadowsFragment();

        // These names must match the ones TransparentSelfIluminBinder sets in parallelPreRender,
        // hasAlbedo and enableAlphaCutout.
        sc.addForwardCondition(new RTCCCondition("hasAlbedo"));
        sc.addForwardCondition(new RTCCCondition("enableAlphaCutout"));

        return sc;
    }

    /**
     * Same steps as selfIluminBuild, but with the Standard sources and binder plus extra surface,
     * lighting and tone-map switches.
     */
    public static ShaderConstructor standardBuild() {
        ShaderConstructor sc = new ShaderConstructor("Transparent/Standard", new TransparentStandardBinder());

        sc.setForwardVertex("Material/Transparent/StandardVertex");
        sc.setForwardFragment("Material/Transparent/StandardFragment");

        sc.setPTDepthVertex();
        sc.setPTDepthFragment();

        sc.setBaseShadowsVertex();
        sc.setBaseShadowsFragment();

        sc.addForwardCondition(new RTCCCondition("hasAlbedo"));
        sc.addForwardCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addForwardCondition(new RTCCCondition("hasRoughness"));
        sc.addForwardCondition(new RTCCCondition("hasHeight"));
        sc.addForwardCondition(new RTCCCondition("discardEdges"));

        sc.addForwardCondition(new RTCCCondition("enableGGX"));
        sc.addForwardCondition(new RTCCCondition("enableBRDF"));
        // MaxLights is added as an integer rather than a condition, so it carries a count and not
        // an on/off flag.
        sc.addForwardInteger(new RTCCInt("MaxLights"));

        sc.addForwardCondition(new RTCCCondition("enableUncharted2"));
        sc.addForwardCondition(new RTCCCondition("enableACES"));

        return sc;
    }
}
