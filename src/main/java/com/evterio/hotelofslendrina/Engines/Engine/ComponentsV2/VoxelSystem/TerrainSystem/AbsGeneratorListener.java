/*
 * No-op GeneratorListener: storeChunk discards its input, loadChunk returns null, and both height
 * and block type return 0, so a subclass can override only the callbacks it needs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;

public class AbsGeneratorListener implements GeneratorListener {

    @Override
    public void storeChunk(OH3LevelIntArray array, int cx, int cz) {

    }

    @Override
    public OH3LevelIntArray loadChunk(int cx, int cz) {
        return null;
    }

    @Override
    public int getGroundHeight(int x, int z) {
        return 0;
    }

    @Override
    public int getBlockType(int x, int y, int z, int GH) {
        return 0;
    }
}
