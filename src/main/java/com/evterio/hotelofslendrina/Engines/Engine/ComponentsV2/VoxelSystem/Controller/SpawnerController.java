/*
 * Keeps a shared list of VoxelChunkSpawner instances without duplicates. addChunk inserts a
 * spawner only when it is absent and removeChunk drops one, both under the list's own lock.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller;

import androidx.annotation.NonNull;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;

import java.util.ArrayList;
import java.util.List;

public class SpawnerController {

    @NonNull
    private static final List<VoxelChunkSpawner> spawners = new ArrayList<>();

    public static void addChunk(@NonNull VoxelChunkSpawner chunk) {
        synchronized (spawners) {
            if (!spawners.contains(chunk))
                spawners.add(chunk);
        }
    }

    public static void removeChunk(@NonNull VoxelChunkSpawner chunk) {
        synchronized (spawners) {
            spawners.remove(chunk);
        }
    }
}
