/*
 * Checks CPUGaussianBlur.blur, which reads a BlurListener at taps around a point and weights them.
 * A constant comes back unchanged, a single lit point spreads so its centre keeps only a small
 * share, and at an edge the boolean picks clamping (true) or wrapping (false).
 */
package com.evterio.hotelofslendrina.Engines.Utils.CPUGaussianBlur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CPUGaussianBlurTest {

    @Test
    public void blurAveragesTheTapsAroundAPointAndTreatsEdgesByMode() {
        // The short form: a constant 0.7 returns 0.7 only if the tap weights sum to one.
        assertEquals(0.7f, CPUGaussianBlur.blur(0.5f, 0.5f, (x, y) -> 0.7f), 1e-5f);

        // A single bright point spreads: the centre loses most of it, taps beside it stay dark.
        BlurListener spot = (x, y) -> Math.abs(x - 0.5f) < 1e-4f && Math.abs(y - 0.5f) < 1e-4f ? 1f : 0f;
        float centre = CPUGaussianBlur.blur(0.5f, 0.5f, 16, 8, 0.1f, true, spot);
        assertEquals(1f / 129f, centre, 1e-5f);
        assertEquals(0f, CPUGaussianBlur.blur(0.3f, 0.5f, 16, 8, 0.1f, true, spot), 0f);

        // Left of the edge, clamping reads the edge value (0), wrapping reads the far side (near 1).
        BlurListener ramp = (x, y) -> x;
        float clamped = CPUGaussianBlur.blur(0f, 0.5f, 16, 8, 0.2f, true, ramp);
        float wrapped = CPUGaussianBlur.blur(0f, 0.5f, 16, 8, 0.2f, false, ramp);
        assertTrue(clamped < 0.1f);
        assertTrue(wrapped > 0.4f);
    }

    @Test
    public void clampingReadsTheEdgeValueAtTheFarEdgeToo() {
        // Right of the edge, taps past 1 read the edge value (1), not the near side (near 0).
        assertTrue(CPUGaussianBlur.blur(1f, 0.5f, 16, 8, 0.2f, true, (x, y) -> x) > 0.9f);
    }
}
