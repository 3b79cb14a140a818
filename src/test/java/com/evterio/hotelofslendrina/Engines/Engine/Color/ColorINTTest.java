package com.evterio.hotelofslendrina.Engines.Engine.Color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorINTTest {

    /**
     * blend hands back a mixed copy and leaves the colour it was called on as it was.
     */
    @Test
    public void blendReturnsTheMixedCopy() {
        ColorINT black = new ColorINT(0f, 0f, 0f);
        ColorINT toWhite = black.blend(new ColorINT(1f, 1f, 1f), 0.5f);
        ColorINT toRed = black.blend(1f, 0f, 0f, 1f, 2f);

        assertEquals(0.5f, toWhite.getFGreen(), 0.01f);
        assertEquals(1f, toRed.getFRed(), 0.01f);
        assertEquals(0f, toRed.getFBlue(), 0.01f);
        assertEquals(0f, black.getFRed(), 0f);
    }
}
