/*
 * Builds a chunk's faces by visiting every cell of a width × width × height block array. It makes
 * a face for each side of a solid block whose neighbour is empty. Neighbours outside the array are
 * read from adjacent chunks through a ChunkCacher using world coordinates. One FaceCreationData
 * carries the current cell and block type to each CubeConstructor face call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import androidx.annotation.NonNull;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.CubeConstructor;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.FaceCreationData;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkConstructor {

    private final ChunkCacher chunkCacher = new ChunkCacher(6);

    @NonNull
    private final VoxelChunk voxelChunk;


    public ChunkConstructor(@NonNull VoxelChunk voxelChunk) {
        this.voxelChunk = voxelChunk;
    }

    /**
     * x and z run over width and y over height, and blocks is indexed in x, z, y order. chunkX and
     * chunkZ are the chunk's world offsets, used only for neighbour lookups.
     */
    public void generateChunk(int width, int height, @NonNull OH3LevelIntArray blocks, @NonNull FaceCreationData data, int chunkX, int chunkZ) {
        for (int x = 0; x < width; x++)
            for (int z = 0; z < width; z++)
                for (int y = 0; y < height; y++) {
                    int blockType = blocks.get(x, z, y);
                    makeCube(x, y, z, blockType, data, blocks, chunkX, chunkZ);
                }
    }

    private void makeCube(int x, int y, int z, int blockType, @NonNull FaceCreationData data, @NonNull OH3LevelIntArray blocks, int chunkX, int chunkZ) {
        // data is reused for every cell, so its position and type are overwritten before any face
        // call. Cells of type 0 or below still set these fields but make no faces.
        data.x = x;
        data.y = y;
        data.z = z;
        data.blockType = blockType;
        if (blockType > 0) {
            // x - 1 feeds the right face and x + 1 the left. A face is made only when the
            // neighbour value is exactly 0.
            int rightBlock = determineSideBlock(x - 1, y, z, blocks, chunkX, chunkZ);
            if (rightBlock == 0) CubeConstructor.makeRightFace(data);

            int leftBlock = determineSideBlock(x + 1, y, z, blocks, chunkX, chunkZ);
            if (leftBlock == 0) CubeConstructor.makeLeftFace(data);

            int bottomBlock = determineSideBlock(x, y - 1, z, blocks, chunkX, chunkZ);
            if (bottomBlock == 0) CubeConstructor.makeBottomFace(data);

            int topBlock = determineSideBlock(x, y + 1, z, blocks, chunkX, chunkZ);
            if (topBlock == 0) CubeConstructor.makeTopFace(data);

            int frontBlock = determineSideBlock(x, y, z + 1, blocks, chunkX, chunkZ);
            if (frontBlock == 0) CubeConstructor.makeFrontFace(data);

            int backBlock = determineSideBlock(x, y, z - 1, blocks, chunkX, chunkZ);
            if (backBlock == 0) CubeConstructor.makeBackFace(data);
        }
    }

    /**
     * Reads the neighbour from this array and relies on blocks.get throwing
     * IndexOutOfBoundsException for cells past its bounds.
     */
    public int determineSideBlock(int x, int y, int z, @NonNull OH3LevelIntArray blocks, int chunkX, int chunkZ) {
        try {
            return blocks.get(x, z, y);
        } catch (IndexOutOfBoundsException ignored) {
            // Outside this chunk: look the block up in the neighbouring chunk using world coordinates
            x += chunkX;
            // For example, a local x of -1 in a chunk at chunkX 16 becomes world x 15; y is not
            // offset.
            z += chunkZ;
            VoxelChunk sideChunk = chunkCacher.getChunkFromBlock(x, y, z);
            if (sideChunk != null) {
                int block = sideChunk.getBlock(x, y, z);
                if (block >= 0) return block;
            }
            // A missing chunk or a negative block counts as empty, so faces on the outer edge of
            // loaded terrain are still made.
            return 0;
        }
    }
}
