/*
 * Reuses all of Vignette with sign -1, so the default intensity 0.6 reaches the shader as -0.6.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

/**
 * Brightens the frame towards its edges: the vignette shader with the intensity negated.
 */
public class VignetteAverse extends Vignette {
    public static final String SERIALIZED_NAME = "VignetteAverse";

    public VignetteAverse() {
        super(SERIALIZED_NAME, -1);
    }
}
