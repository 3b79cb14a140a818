/*
 * Builds the atmospheric skybox ShaderConstructor with a new ASBinder. It sets base vertex and
 * fragment paths and registers three cloud conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Skybox.Atmos;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class AtmosCubemapSkybox {
    public static ShaderConstructor build() {
        ShaderConstructor constructor = new ShaderConstructor(
                new ASBinder()
        );

        constructor.setBasePosVertex("Skybox/Atmos/vertex");
        constructor.setBasePosFragment("Skybox/Atmos/fragment");

        // A general cloud switch, followed by separate cirrus and cumulus switches, each
        // registered as its own condition.
        constructor.addPosCondition(new RTCCCondition("enableClouds"));
        constructor.addPosCondition(new RTCCCondition("enableCirrusClouds"));
        constructor.addPosCondition(new RTCCCondition("enableCumulusClouds"));

        return constructor;
    }
}
