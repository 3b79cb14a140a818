/*
 * A TintFilter preset with its own color in additive mode; its title and serialized name are both
 * Rose.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

/**
 * Adds a rose glow over the finished frame.
 */
public class Rose extends TintFilter {

    final static public String SERIALIZED_NAME = "Rose";

    public Rose() {
        super(SERIALIZED_NAME, new ColorINT(70, 255, 120, 170), false);
    }
}
