/*
 * Manages chunks around its object on each engine update. It finds the chunk the object stands in,
 * releases spawned chunks that are too far away, then spawns every missing chunk in the square
 * around it. Spawned chunks are tracked in a map keyed by packed chunk coordinates, each on a new
 * object placed at the chunk's block origin. The spawner registers with SpawnerController on
 * start; on detach it unregisters and releases every chunk.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller.SpawnerController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the chunks within spawnDistance chunks of its object spawned in the world and
 * destroys those that fall further than one chunk beyond it.
 */
public class VoxelChunkSpawner extends Component {

    @Expose
    public int chunkWidth = 16;
    @Expose
    public int chunkHeight = 64;
    @Expose
    public int spawnDistance = 3;
    @Expose
    public int atlasSideCount = 4;
    @Expose
    public String materialFile;

    private final transient GeneratorListener generator = DefaultTerrainGenerator.DEFAULT_GENERATOR;

    private final transient Map<Long, VoxelChunk> spawned = new HashMap<>();

    public VoxelChunkSpawner() {
        super("VoxelChunkSpawner");
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        SpawnerController.addChunk(this);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // floor keeps negative positions in the right chunk. X of -0.5 with width 16 gives chunk
        // -1, not 0.
        int ccx = (int) Math.floor(gameObject.transform.getGlobalPositionX() / chunkWidth);
        int ccz = (int) Math.floor(gameObject.transform.getGlobalPositionZ() / chunkWidth);

        Iterator<Map.Entry<Long, VoxelChunk>> it = spawned.entrySet().iterator();
        while (it.hasNext()) {
            VoxelChunk chunk = it.next().getValue();
            int cx = Math.floorDiv(chunk.getPositionX(), chunkWidth);
            int cz = Math.floorDiv(chunk.getPositionZ(), chunkWidth);
            // Release begins at spawnDistance + 2, so chunks one ring outside the spawn square are
            // kept. Moving back and forth across a boundary therefore does not destroy and respawn
            // that ring.
            if (Math.abs(cx - ccx) > spawnDistance + 1 || Math.abs(cz - ccz) > spawnDistance + 1) {
                release(chunk);
                it.remove();
            }
        }

        // With spawnDistance 3 the loops cover a 7 by 7 square, 49 chunks.
        for (int cx = ccx - spawnDistance; cx <= ccx + spawnDistance; cx++) {
            for (int cz = ccz - spawnDistance; cz <= ccz + spawnDistance; cz++) {
                // cx fills the high 32 bits and cz the low 32. The mask stops a negative cz from
                // sign-extending over cx: cz = -1 sets only the low 32 bits.
                long key = (((long) cx) << 32) | (cz & 0xffffffffL);
                if (!spawned.containsKey(key)) {
                    spawned.put(key, spawn(cx, cz));
                }
            }
        }
    }

    private VoxelChunk spawn(int cx, int cz) {
        VoxelChunk chunk = new VoxelChunk(cx * chunkWidth, cz * chunkWidth, chunkWidth, chunkHeight,
                atlasSideCount, materialFile, generator);
        Transform transform = new Transform();
        transform.setPosition(cx * chunkWidth, 0, cz * chunkWidth);
        GameObject object = new GameObject("Chunk " + cx + " " + cz, transform, chunk);
        WorldInstantiate.instantiate(object);
        return chunk;
    }

    private void release(VoxelChunk chunk) {
        // VoxelChunk.destroy stores the blocks and sets its destroyed flag, so a later detach of
        // the chunk does not store them again.
        chunk.destroy();
        if (chunk.gameObject != null) ObjectUtils.destroy(chunk.gameObject);
    }

    @Override
    public void onDetach() {
        SpawnerController.removeChunk(this);
        for (VoxelChunk chunk : spawned.values()) release(chunk);
        spawned.clear();
        super.onDetach();
    }
}
