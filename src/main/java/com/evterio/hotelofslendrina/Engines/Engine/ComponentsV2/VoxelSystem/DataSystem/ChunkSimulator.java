/*
 * Counts the faces a chunk would produce. It visits every cell and applies the same neighbour
 * tests as ChunkConstructor, but calls CubeConstructor.simulateFace with a ChunkSimData instead of
 * building geometry. Neighbours outside the array are read from adjacent chunks in world
 * coordinates through its own ChunkCacher.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import androidx.annotation.NonNull;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.CubeConstructor;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkSimulator {

    private final ChunkCacher chunkCacher = new ChunkCacher(6);

    @NonNull
    private final VoxelChunk voxelChunk;


    public ChunkSimulator(@NonNull VoxelChunk voxelChunk) {
        this.voxelChunk = voxelChunk;
    }

    /**
     * x and z run over width and y over height, and blocks is indexed in x, z, y order; chunkX and
     * chunkZ only shift neighbour lookups into world space.
     */
    public void generateChunk(int width, int height, @NonNull OH3LevelIntArray blocks, @NonNull ChunkSimData data, int chunkX, int chunkZ) {
        for (int x = 0; x < width; x++)
            for (int z = 0; z < width; z++)
                for (int y = 0; y < height; y++) {
                    int blockType = blocks.get(x, z, y);
                    makeCube(x, y, z, blockType, data, blocks, chunkX, chunkZ);
                }
    }

    private void makeCube(int x, int y, int z, int blockType, @NonNull ChunkSimData data, @NonNull OH3LevelIntArray blocks, int chunkX, int chunkZ) {
        // Each side whose neighbour is exactly 0 calls simulateFace once, so a lone solid block
        // surrounded by air gives six calls. Unlike ChunkConstructor, no cell position is stored
        // in data.
        if (blockType > 0) {
            int rightBlock = determineSideBlock(x - 1, y, z, blocks, chunkX, chunkZ);
            if (rightBlock == 0) CubeConstructor.simulateFace(data);

            int leftBlock = determineSideBlock(x + 1, y, z, blocks, chunkX, chunkZ);
            if (leftBlock == 0) CubeConstructor.simulateFace(data);

            int bottomBlock = determineSideBlock(x, y - 1, z, blocks, chunkX, chunkZ);
            if (bottomBlock == 0) CubeConstructor.simulateFace(data);

            int topBlock = determineSideBlock(x, y + 1, z, blocks, chunkX, chunkZ);
            if (topBlock == 0) CubeConstructor.simulateFace(data);

            int frontBlock = determineSideBlock(x, y, z + 1, blocks, chunkX, chunkZ);
            if (frontBlock == 0) CubeConstructor.simulateFace(data);

            int backBlock = determineSideBlock(x, y, z - 1, blocks, chunkX, chunkZ);
            if (backBlock == 0) CubeConstructor.simulateFace(data);
        }
    }

    /**
     * Relies on blocks.get throwing IndexOutOfBoundsException to detect neighbours past the array.
     */
    public int determineSideBlock(int x, int y, int z, @NonNull OH3LevelIntArray blocks, int chunkX, int chunkZ) {
        try {
            return blocks.get(x, z, y);
        } catch (IndexOutOfBoundsException ignored) {
            // Outside this chunk: look the block up in the neighbouring chunk using world coordinates
            x += chunkX;
            // For example, a local z of 16 in a chunk at chunkZ 32 becomes world z 48; y is not
            // offset.
            z += chunkZ;
            VoxelChunk sideChunk = chunkCacher.getChunkFromBlock(x, y, z);
            if (sideChunk != null) {
                int block = sideChunk.getBlock(x, y, z);
                if (block >= 0) return block;
            }
            // A missing chunk or a negative block counts as empty, so edge faces are still
            // counted.
            return 0;
        }
    }
}
