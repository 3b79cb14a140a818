/*
 * Checks Curve evaluation on the particle emitter's default size curve, including clamping outside
 * 0..1. It then builds a clone from unsorted points to show apply orders them and that the clone
 * is independent of its source.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Curve;

import static org.junit.Assert.assertEquals;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurveTest {

    @Test
    public void aParticleSizeCurveInterpolatesBetweenPointsAndHoldsItsEnds() {
        // The default curve is expected to fall from 1 at 0 to 0 at 1, reading 0.9 at 0.125 and
        // 0.5 at 0.5.
        Curve size = new ParticleEmitter().getSizeOverLifeTimeCurve();
        assertEquals(1, size.evaluate(0), 1e-6f);
        assertEquals(0.9f, size.evaluate(0.125f), 1e-6f);
        assertEquals(0.5f, size.evaluate(0.5f), 1e-6f);
        assertEquals(0, size.evaluate(1), 1e-6f);
        assertEquals(1, size.evaluate(-3), 1e-6f);
        assertEquals(0, size.evaluate(3), 1e-6f);

        // Points given out of order are sorted by apply.
        Curve curve = size.clone();
        curve.clear();
        // A cleared curve with no points evaluates to 0.
        assertEquals(0, curve.evaluate(0.5f), 0);
        curve.addPoint(1, 4);
        curve.addPoint(0, 2);
        curve.addPoint(0.5f, 0);
        // After sorting, the points are (0, 2), (0.5, 0) and (1, 4). At 0.25 the value is halfway
        // from 2 to 0, which is 1. At 0.875 it is 0 + 0.75 * 4 = 3.
        curve.apply();
        assertEquals(1, curve.evaluate(0.25f), 1e-6f);
        assertEquals(3, curve.evaluate(0.875f), 1e-6f);
        // Editing the clone must leave the original curve unchanged.
        assertEquals(0.5f, size.evaluate(0.5f), 1e-6f);
    }
}
