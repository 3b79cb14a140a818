package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Utils;

import JAVARuntime.Vector3;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

/**
 * Small most-recently-used cache of chunks in front of ChunkController lookups, with slot 0
 * holding the latest hit.
 */
public class ChunkCacher {

    //////////////////////////////
    //          Fields          //
    //////////////////////////////

    private VoxelChunk[] chunks;
    private int count;

    //////////////////////////
    //          Init        //
    //////////////////////////

    /**
     * Creates a cache holding up to the given number of chunks.
     */
    public ChunkCacher(int count) {
        this.chunks = new VoxelChunk[count];
        this.count = count;
    }

    //////////////////////////////////////////
    //          Getter and Setter           //
    //////////////////////////////////////////

    /**
     * get the Voxel Chunk from the global position of the Voxels
     */
    public VoxelChunk getChunkFromBlock(int x, int y, int z) {

        for (int i = 0; i < count; i++) {

            VoxelChunk chunk = chunks[i];

            // Slots whose game object is garbage are cleared during the scan.
            if (chunk != null)
                if (ObjectUtils.notGarbage(chunk.gameObject)) {
                    if (chunk.containsBlock(x, y, z)) {
                        //make sure last active chunk is on index 0, saves time next time
                        if (i > 0) {
                            VoxelChunk head = chunks[0];
                            chunks[0] = chunk;
                            chunks[i] = head;
                        }
                        return chunk;
                    }
                } else
                    chunks[i] = null;
        }

        //get other chunk
        try {
            // An IndexOutOfBoundsException from this lookup or the cache update is ignored, and
            // any other exception is printed; both cases return null. With count 0 the store into
            // slot 0 throws, so a found chunk still yields null.
            VoxelChunk chunk = ChunkController.getChunkFromBlock(x, y, z);
            if (chunk != null) {
                //shift the cache by one, dropping the last entry
                for (int i = count - 2; i >= 0; i--) {
                    VoxelChunk lastChunk = chunks[i];
                    chunks[i + 1] = lastChunk;
                }
                chunks[0] = chunk;
            }
            return chunk;

        }catch (IndexOutOfBoundsException e){
            //ignored
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * get block from global pos
     */
    public int getBlock(Vector3 globalPos) {
        // Casting truncates toward zero, so x = -0.5 reads block column 0, not -1.
        return getBlock((int) globalPos.getX(), (int) globalPos.getY(), (int) globalPos.getZ());
    }

    public int getBlock(int x, int y, int z) {

        VoxelChunk chunk = getChunkFromBlock(x, y, z);
        // Returns -1 when no chunk contains the position.
        if (chunk != null)
            return chunk.getBlock(x, y, z);
        else
            return -1;
    }

}
