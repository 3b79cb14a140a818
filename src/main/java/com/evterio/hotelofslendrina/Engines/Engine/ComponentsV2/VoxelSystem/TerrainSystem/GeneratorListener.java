/*
 * Contract for terrain sources: ground height per column, block type at a point given that
 * column's height, and chunk data stored and loaded by chunk coordinates.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;

public interface GeneratorListener {

    public int getGroundHeight(int x, int z);

    public int getBlockType(int x, int y, int z, int GA);

    public void storeChunk(OH3LevelIntArray array, int cx, int cz);

    public OH3LevelIntArray loadChunk(int cx, int cz);

}
