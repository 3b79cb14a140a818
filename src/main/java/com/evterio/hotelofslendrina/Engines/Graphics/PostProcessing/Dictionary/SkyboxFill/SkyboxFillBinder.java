/*
 * A stateless shader binder for the skybox fill shader, so clone just returns a new instance.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SkyboxFill;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public class SkyboxFillBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {return new SkyboxFillBinder();}
}
