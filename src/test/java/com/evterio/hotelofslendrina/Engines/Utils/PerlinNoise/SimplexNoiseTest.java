/*
 * Samples DefaultTerrainGenerator.getGroundHeight over a 200 × 200 grid and checks three things:
 * the ground stays within heights 30 to 45, spans at least 6 so it is not flat, and changes by at
 * most one block between neighbouring columns.
 */
package com.evterio.hotelofslendrina.Engines.Utils.PerlinNoise;

import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;

import org.junit.Test;

public class SimplexNoiseTest {

    @Test
    public void voxelGroundStaysInItsBandAndRisesOneBlockAtATime() {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int x = -100; x < 100; x++) {
            for (int z = -100; z < 100; z++) {
                int h = DefaultTerrainGenerator.getGroundHeight(x, z);
                min = Math.min(min, h);
                max = Math.max(max, h);
                // x + 1 and z + 1 reach 100, one past the loop's end, so the last row and column
                // are compared too.
                assertTrue("step at " + x + "," + z, Math.abs(h - DefaultTerrainGenerator.getGroundHeight(x + 1, z)) <= 1);
                assertTrue("step at " + x + "," + z, Math.abs(h - DefaultTerrainGenerator.getGroundHeight(x, z + 1)) <= 1);
            }
        }
        assertTrue("lowest " + min, min >= 30);
        assertTrue("highest " + max, max <= 45);
        assertTrue("range " + min + ".." + max, max - min >= 6);
    }
}
