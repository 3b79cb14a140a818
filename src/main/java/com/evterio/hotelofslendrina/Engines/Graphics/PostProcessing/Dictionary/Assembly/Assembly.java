/*
 * Builds two ShaderConstructor setups, each bound to a new LightningBinder. The default setup sets
 * the base vertex and fragment paths and registers fog and tonemap conditions. The SSR variant
 * sets only its two base paths.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Assembly;

import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Light.LightningBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Assembly {
    /**
     * Each call creates a new constructor and binder, so callers never share one instance.
     */
    public static ShaderConstructor build() {
        ShaderConstructor constructor = new ShaderConstructor(
                new LightningBinder()
        );

        constructor.setBasePosVertex("Assembly/vertex");
        constructor.setBasePosFragment("Assembly/pos");

        //Fog
        constructor.addPosCondition(new RTCCCondition("enableFog"));
        constructor.addPosCondition(new RTCCCondition("fogSQRT"));

        //Tonemaps
        constructor.addPosCondition(new RTCCCondition("enableTonemap"));
        constructor.addPosCondition(new RTCCCondition("enableUncharted2"));
        constructor.addPosCondition(new RTCCCondition("enableACES"));

        return constructor;
    }

    /**
     * Unlike build, this registers no conditions. Only the two base paths are set.
     */
    public static ShaderConstructor buildSSRAssembly() {
        ShaderConstructor constructor = new ShaderConstructor(new LightningBinder());

        constructor.setBasePosVertex("SSRAssembly/vertex");
        constructor.setBasePosFragment("SSRAssembly/pos");

        return constructor;
    }

}
