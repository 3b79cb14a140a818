/*
 * Binder with no state of its own. clone returns a new FillBinder instead of copying fields.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Fill;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class FillBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new FillBinder();
    }
}
