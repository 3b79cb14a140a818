/*
 * Builds the SSR ShaderConstructor with a new SSRBinder. It sets base vertex and fragment paths
 * and registers six conditions: two fog toggles and four step and sampling toggles.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SSR;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SSR {
    public static ShaderConstructor build() {
        ShaderConstructor constructor = new ShaderConstructor(
                new SSRBinder()
        );

        constructor.setBasePosVertex("SSR/vertex");
        constructor.setBasePosFragment("SSR/pos");

        // These are the same two fog condition names that Assembly.build registers.
        constructor.addPosCondition(new RTCCCondition("enableFog"));
        constructor.addPosCondition(new RTCCCondition("fogSQRT"));

        // Each step or sampling toggle is registered as its own named condition, in this order.
        constructor.addPosCondition(new RTCCCondition("isBinarySearchEnabled"));
        constructor.addPosCondition(new RTCCCondition("isAdaptiveStepEnabled"));
        constructor.addPosCondition(new RTCCCondition("isExponentialStepEnabled"));
        constructor.addPosCondition(new RTCCCondition("isSamplingEnabled"));

        return constructor;
    }
}
