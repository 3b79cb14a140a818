/*
 * Builds a ShaderConstructor bound to a new LightningBinder for the named lighting variant, with
 * GGX and BRDF toggles registered as conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Light;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Lightning {
    public static ShaderConstructor build(String name) {
        ShaderConstructor constructor = new ShaderConstructor(new LightningBinder());
        // This calls setPosFragment, not setBasePosFragment, and sets no vertex path. For example,
        // name "NS_Sun" gives "Lightning/NS_Sun".
        constructor.setPosFragment("Lightning/"+name);

        //Lighting model toggles
        constructor.addPosCondition(new RTCCCondition("enableGGX"));
        constructor.addPosCondition(new RTCCCondition("enableBRDF"));

        return constructor;
    }
}
