/*
 * Binder with no state of its own. clone returns a new LightningBinder instead of copying fields.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Light;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class LightningBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new LightningBinder();
    }
}
