/*
 * A TintFilter preset with this color in additive mode, so the frame is only brightened, never
 * darkened.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

/**
 * Adds a violet glow over the finished frame.
 */
public class Violeta extends TintFilter {

    final static public String SERIALIZED_NAME = "Violeta";

    public Violeta() {
        super(SERIALIZED_NAME, new ColorINT(70, 170, 90, 255), false);
    }
}
