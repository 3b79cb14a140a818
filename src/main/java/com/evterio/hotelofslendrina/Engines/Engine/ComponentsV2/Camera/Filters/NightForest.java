/*
 * Fixes the TintFilter settings for the night look, this color in multiply mode, so each pixel is
 * scaled down by the color.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

/**
 * Darkens the finished frame to a blue night by multiplying it with the color.
 */
public class NightForest extends TintFilter {

    final static public String SERIALIZED_NAME = "NightForest";

    public NightForest() {
        super(SERIALIZED_NAME, new ColorINT(255, 70, 90, 160), true);
    }
}
