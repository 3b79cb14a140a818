/*
 * Binder with no state of its own. clone returns a new SSRBinder, not a copy.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SSR;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class SSRBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new SSRBinder();
    }
}
