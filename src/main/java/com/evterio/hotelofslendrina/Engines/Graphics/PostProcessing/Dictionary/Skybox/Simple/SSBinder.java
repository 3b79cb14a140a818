/*
 * A shader binder that holds no state of its own, so clone simply returns a fresh instance.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Skybox.Simple;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class SSBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {return new SSBinder();}
}
