/*
 * Tracks the live voxel chunks in one shared list and keeps it current through a parallel update.
 * addChunk and removeChunk only queue changes. The update runs through UPDATE_MODULE while it is
 * attached. It merges additions and then removals into chunks, destroys ready chunks that share an
 * X/Z position, and detaches itself once no chunks remain. getBlock turns world coordinates into a
 * chunk lookup and returns -1 when no chunk holds them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller;

import JAVARuntime.Vector3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.Modules.UpdateModule;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class ChunkController {

    /**
     * Calls update on each parallel update tick while attached; addChunk attaches it and update
     * detaches it when the list is empty.
     */
    @NonNull
    private static final UpdateModule UPDATE_MODULE;

    static {
        UPDATE_MODULE = new UpdateModule() {
            @Override
            public void parallelUpdate() {
                update();
            }
        };
    }

    private static void update() {
        Profile profile = null;
        if (ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("Voxel chunks update");
        // Locks are taken as chunks first, then addChunks or removeChunks. getChunkFromBlock
        // follows the same order through removeChunk, so no two threads hold these locks in
        // opposite order.
        synchronized (chunks) {
            synchronized (addChunks) {
                if (!addChunks.isEmpty()) {
                    for (int i = 0; i < addChunks.size(); i++) {
                        VoxelChunk addCH = addChunks.get(i);
                        // Chunks already present are skipped, so a chunk queued again on a later
                        // tick stays in the list once.
                        if (!chunks.contains(addCH)) chunks.add(addCH);
                    }
                    addChunks.clear();
                }
            }

            synchronized (removeChunks) {
                if (!removeChunks.isEmpty()) {
                    // Removals run after additions, so a chunk queued for both in the same tick
                    // ends up out of the list.
                    chunks.removeAll(removeChunks);

                    removeChunks.clear();
                }
            }
        }

        // With no chunks left after the merge, the module detaches, and only addChunk attaches it
        // again.
        if (!chunks.isEmpty()) {
            // Destroy ready chunks that share their position with another ready chunk
            int c = chunks.size();
            for (int i = 0; i < c; i++) {
                VoxelChunk chunk = chunks.get(i);
                // Only ready chunks are compared. For example, if chunks i and j are both ready
                // and have equal X and Z, then j is destroyed.
                if (chunk.isReady()) for (int j = 0; j < c; j++) {
                    VoxelChunk chunk2 = chunks.get(j);
                    if (j != i) {
                        // Besides j != i, this skips the same object stored at two indices, so a
                        // chunk never destroys itself.
                        if (chunk != chunk2) {
                            if (chunk2.isReady())
                                if (chunk2.getPositionX() == chunk.getPositionX()) {
                                    if (chunk2.getPositionZ() == chunk.getPositionZ()) {
                                        // Destroys the game object, the chunk and its component,
                                        // then queues the chunk so the next update drops it from
                                        // the list.
                                        ObjectUtils.destroy(chunk2.gameObject);
                                        chunk2.destroy();
                                        chunk2.destroyComponent();
                                        synchronized (removeChunks) {
                                            removeChunks.add(chunk2);
                                        }
                                    }
                                }
                        }
                    }
                }
            }
        } else UPDATE_MODULE.detach();
        // Pops the profile pushed above, which is null when the profiler was inactive.
        ProfilerV2.pop(profile);
    }

    /**
     * The live chunk list changes only inside update, under its own lock. addChunks and
     * removeChunks hold pending changes until then.
     */
    @NonNull
    private static final List<VoxelChunk> chunks;
    @NonNull
    private static final List<VoxelChunk> removeChunks;
    @NonNull
    private static final List<VoxelChunk> addChunks;

    static {
        chunks = new ArrayList<>();
        removeChunks = new ArrayList<>();
        addChunks = new ArrayList<>();
    }

    /**
     * Queues the chunk instead of adding it directly, and attaches the module so the next update
     * merges it. A chunk already waiting is not queued twice.
     */
    public static void addChunk(@NonNull VoxelChunk chunk) {
        if (chunk == null) throw new NullPointerException("chunk can't be null");
        synchronized (addChunks) {
            if (!addChunks.contains(chunk))
                addChunks.add(chunk);
        }
        UPDATE_MODULE.attach();
    }

    /**
     * Only queues the removal and does not attach the module, so it takes effect on the next
     * update run while the module is attached.
     */
    public static void removeChunk(@NonNull VoxelChunk chunk) {
        if (chunk == null) throw new NullPointerException("chunk can't be null");
        synchronized (removeChunks) {
            if (!removeChunks.contains(chunk))
                removeChunks.add(chunk);
        }

    }

    public static int chunkCount() {
        return chunks.size();
    }

    /**
     * Indexes the live list directly; valid indices are 0 to chunkCount() - 1.
     */
    public static VoxelChunk chunkAt(int x) {
        return chunks.get(x);
    }

    public static boolean contains(@Nullable VoxelChunk chunk) {
        return chunks.contains(chunk);
    }

    /**
     * Scans in list order and returns the first chunk whose game object is not garbage and that
     * contains the coordinates. Garbage chunks met on the way are queued for removal, and null
     * means no chunk holds the block.
     */
    @Nullable
    public static VoxelChunk getChunkFromBlock(int x, int y, int z) {
        synchronized (chunks) {
            final int total = chunks.size();
            for (int c = 0; c < total; c++) {
                VoxelChunk chunk = chunks.get(c);
                if (ObjectUtils.notGarbage(chunk.gameObject)) {
                    if (chunk.containsBlock(x, y, z))
                        return chunk;
                } else removeChunk(chunk);
            }
        }
        return null;
    }

    public static int getBlock(@NonNull Vector3 pos) {
        // The int casts truncate toward zero, so -0.5 becomes 0 and 2.9 becomes 2.
        return getBlock((int) pos.getX(), (int) pos.getY(), (int) pos.getZ());
    }

    public static int getBlock(int x, int y, int z) {
        VoxelChunk chunk = getChunkFromBlock(x, y, z);
        if (chunk != null) return chunk.getBlock(x, y, z);
        // -1 marks coordinates held by no registered chunk.
        return -1;
    }
}
