/*
 * A TintFilter preset with this color in multiply mode, so the frame keeps its detail and is
 * scaled channel by channel.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

/**
 * Tints the finished frame a faded yellow by multiplying it with the color.
 */
public class Suspicious extends TintFilter {

    final static public String SERIALIZED_NAME = "Suspicious";

    public Suspicious() {
        super(SERIALIZED_NAME, new ColorINT(255, 255, 220, 150), true);
    }
}
