/*
 * Binder with no state of its own. clone returns a new SSAOBinder instead of copying fields.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SSAO;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class SSAOBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new SSAOBinder();
    }
}
