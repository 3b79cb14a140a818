/*
 * Binder with no state of its own. clone returns a new ASBinder instead of copying fields.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Skybox.Atmos;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class ASBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new ASBinder();
    }
}
