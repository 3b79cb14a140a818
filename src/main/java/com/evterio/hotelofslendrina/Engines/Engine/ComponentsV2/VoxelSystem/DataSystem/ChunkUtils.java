/*
 * Reads and writes blocks across chunk borders. determineSideBlock reads only inside one array and
 * treats outside cells as empty. replaceGlobalBlock writes a block by world coordinates, hands the
 * write to the owning chunk when the given one rejects it, and schedules rebuilds.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import androidx.annotation.NonNull;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkUtils {

    /**
     * Unlike the versions in ChunkConstructor and ChunkSimulator, this never consults neighbouring
     * chunks: any cell past the array reads as 0.
     */
    public static int determineSideBlock(int x, int y, int z, @NonNull OH3LevelIntArray blocks) {
        try {
            return blocks.get(x, z, y);
        } catch (IndexOutOfBoundsException ignored) {
            return 0;
        }
    }

    public static void replaceGlobalBlock(@NonNull VoxelChunk chunk, int x, int y, int z, int blockType) {
        boolean success = chunk.setBlock(x, y, z, blockType);
        // A false result sends the write to whichever chunk ChunkController finds for these
        // coordinates. If it finds none, the write is dropped.
        if (!success) {
            VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x, y, z);
            if (sideChunk != null) {
                replaceGlobalBlock(sideChunk, x, y, z, blockType);
            }
        } else {
            // Blocks on a chunk border also change the neighbouring chunk's visible faces
            int ix = chunk.internalBlockIndexX(x);
            int iz = chunk.internalBlockIndexZ(z);
            // With width 16, an internal x of 15 rebuilds the chunk at x + 1 and an internal x of
            // 0 the chunk at x - 1. The z checks below run independently, so a corner block can
            // rebuild two neighbours.
            if (ix >= chunk.getWidth() - 1) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x + 1, y, z);
                if (sideChunk != null) sideChunk.scheduleReconstruct();
            } else if (ix <= 0) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x - 1, y, z);
                if (sideChunk != null) sideChunk.scheduleReconstruct();
            }
            if (iz >= chunk.getWidth() - 1) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x, y, z + 1);
                if (sideChunk != null) sideChunk.scheduleReconstruct();
            } else if (iz <= 0) {
                VoxelChunk sideChunk = ChunkController.getChunkFromBlock(x, y, z - 1);
                if (sideChunk != null) sideChunk.scheduleReconstruct();
            }

            // The edited chunk is rebuilt after every successful write.
            chunk.scheduleReconstruct();
        }
    }
}
