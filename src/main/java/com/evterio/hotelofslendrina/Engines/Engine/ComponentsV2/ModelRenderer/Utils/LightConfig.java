/*
 * Mutable per-light parameters; reset sets the vector references to null and the scalars to zero
 * so a slot can be filled again.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class LightConfig
{
    public Vector3 objPos;
    public Vector3 lightPos;
    public Vector3 lightDirection;
    public float diameter;
    public float intensity;

    public void reset()
    {
        objPos = null;
        lightPos = null;
        lightDirection = null;
        diameter = 0;
        intensity = 0;
    }
}
