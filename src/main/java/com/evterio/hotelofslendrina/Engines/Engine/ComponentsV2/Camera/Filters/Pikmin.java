/*
 * A TintFilter preset with this color in additive mode, so the frame can only get brighter.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

/**
 * Adds a green glow over the finished frame.
 */
public class Pikmin extends TintFilter {

    final static public String SERIALIZED_NAME = "Pikmin";

    public Pikmin() {
        super(SERIALIZED_NAME, new ColorINT(60, 120, 255, 80), false);
    }
}
