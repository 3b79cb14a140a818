/*
 * Generates terrain from 2D simplex noise: getGroundHeight turns a column's x and z into a surface
 * height, and getBlockType classifies a y against that height as air, grass or stone.
 * DEFAULT_GENERATOR exposes both static methods through GeneratorListener and keeps no chunks,
 * since storing does nothing and loading returns null.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;
import com.evterio.hotelofslendrina.Engines.Utils.PerlinNoise.SimplexNoise;

public class DefaultTerrainGenerator {

    public static final GeneratorListener DEFAULT_GENERATOR = new GeneratorListener() {

        @Override
        public void storeChunk(OH3LevelIntArray array, int cx, int cz) {

        }

        @Override
        public OH3LevelIntArray loadChunk(int cx, int cz) {
            return null;
        }

        @Override
        public int getGroundHeight(int x, int z) {
            return DefaultTerrainGenerator.getGroundHeight(x, z);
        }

        @Override
        public int getBlockType(int x, int y, int z, int GH) {
            return DefaultTerrainGenerator.getBlockType(x, y, z, GH);
        }
    };

    /**
     * Coordinates are divided by this before sampling, so a larger value stretches the hills
     * wider; at 50, one noise unit spans 50 blocks.
     */
    private static float scale = 50;

    public static int getGroundHeight(int x, int z) {

        float noise = (float) SimplexNoise.noise(x / scale, z / scale);

        // Shifts a noise value in -1..1 onto 0..1, so the height lands between 30 and 45; e.g.
        // noise 0 gives 0.5, then (int) 7.5 = 7, then 37.
        float noise0to1 = (1f + noise) / 2;

        int ground = (int) (15 * noise0to1);

        return ground + 30;
    }

    public static int getBlockType(int x, int y, int z, int ground) {

        int air = 0;
        int grasse = 1;
        int stone = 2;


        // With ground 37, y 38 and up is air, 34 to 37 is grass (four layers, because stone needs
        // y < 34), and 33 and below is stone.
        if (y > ground)
            return air;
        else if (y < ground - 3)
            return stone;
        else

            return grasse;
    }

}
