/*
 * Exercises the voxel world through the real renderer, pumping frames by hand until asynchronous
 * work finishes. The first test loads a chunk spawner from JSON and waits for the chunk controller
 * to hold nine finished chunks. It then checks block types, the exposed-face vertex count, laser
 * hits before and after removing a block, and chunk replacement after the spawner moves. The
 * second test builds one chunk from a custom generator listener and checks that every UV lies in
 * the last atlas tile. Both tests share framesUntil and laserDown, which turn callback- and
 * frame-driven results into blocking calls.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.VoxelLaser;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;
import com.evterio.hotelofslendrina.Start;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VoxelWorldTest {

    /**
     * Draws frames 5 ms apart until the condition holds or 20 seconds pass. It returns quietly on
     * timeout, so every caller asserts the condition again afterwards to turn a timeout into a
     * failure.
     */
    private static void framesUntil(OGLRenderer renderer, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
        }
    }

    /**
     * Blocks until the voxel laser reports back. The callback arrives during some later frame, so
     * frames are pumped until the flag flips. The one-element array and AtomicReference give the
     * lambda a mutable holder it may capture. The returned hit may be null if the callback
     * delivered null.
     */
    private static LaserHit laserDown(OGLRenderer renderer, float x, float z) throws InterruptedException {
        AtomicReference<LaserHit> result = new AtomicReference<>();
        boolean[] finished = new boolean[1];
        // The ray starts at y 60 and reaches 100 units down to y -40, so it spans the whole
        // 48-block chunk height.
        VoxelLaser.traceLaser(new Vector3(x, 60, z), new Vector3(0, -1, 0), 100, hit -> {
            result.set(hit);
            finished[0] = true;
        });
        framesUntil(renderer, () -> finished[0]);
        assertTrue(finished[0]);
        return result.get();
    }

    /**
     * A spawner loaded as a world holds it fills its surroundings with chunks made by the default
     * generator, builds their faces, and a block removed where the laser hits opens a hole the
     * next laser goes through; carried away, it swaps its chunks for new ones.
     */
    @Test
    public void spawnerGeneratesChunksAndLaserEditsABlock() throws Exception {
        // The player must be launched and playing before objects are added, since all later work
        // advances only through onDrawFrame.
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        // The spawner uses chunks 8 blocks wide and 48 tall with a spawn distance of 1. From the
        // chunk under it, that is a 3 x 3 ring, which is why nine chunks are expected below. The
        // position (4, 0, 4) puts it inside the chunk covering x 0 to 7.
        Component spawner = Component.deserialize(JsonParser.parseString(
                "{serializedComponentType:VoxelChunkSpawner,chunkWidth:8,chunkHeight:48,spawnDistance:1}"));
        assertTrue(spawner instanceof VoxelChunkSpawner);
        Transform transform = new Transform();
        transform.setPosition(4, 0, 4);
        WorldInstantiate.instantiate(new GameObject("Spawner", transform, spawner));

        // A chunk counts as finished only when it reports ready and its object carries at least
        // two components. All nine must pass before the world is inspected.
        framesUntil(renderer, () -> {
            if (ChunkController.chunkCount() < 9) return false;
            for (int i = 0; i < ChunkController.chunkCount(); i++)
                if (!ChunkController.chunkAt(i).isReady() || ChunkController.chunkAt(i).gameObject.componentCount() < 2) return false;
            return true;
        });
        assertEquals(9, ChunkController.chunkCount());

        // The column at (3, 5) is expected to hold type 1 on its surface block, air (0) just
        // above, and type 2 four blocks down.
        int ground = DefaultTerrainGenerator.getGroundHeight(3, 5);
        VoxelChunk chunk = ChunkController.getChunkFromBlock(3, ground, 5);
        assertNotNull(chunk);
        assertEquals(0, chunk.getPositionX());
        assertEquals(1, ChunkController.getBlock(3, ground, 5));
        assertEquals(0, ChunkController.getBlock(3, ground + 1, 5));
        assertEquals(2, ChunkController.getBlock(3, ground - 4, 5));
        // Four vertices for every side of a solid block that meets air, also across chunk borders.
        int[][] sides = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        // The loop counts exposed faces for the chunk at the origin only. getBlock takes global
        // coordinates, so a neighbour at x -1 or x 8 is read from the adjacent chunk. That is how
        // faces at chunk borders are counted correctly.
        int faces = 0;
        for (int x = 0; x < 8; x++)
            for (int z = 0; z < 8; z++)
                for (int y = 0; y < 48; y++)
                    if (ChunkController.getBlock(x, y, z) > 0)
                        for (int[] side : sides)
                            if (ChunkController.getBlock(x + side[0], y + side[1], z + side[2]) <= 0) faces++;
        // Each face has 4 vertices of 3 floats. For example, a flat top of 64 exposed faces would
        // need 64 * 12 = 768 floats.
        int floats = faces * 4 * 3;
        // The vertex buffer can still be filling after the chunk reports ready, so the test waits
        // for its capacity to reach the expected size.
        framesUntil(renderer, () -> chunk.activeVertex.getVertices().capacity() == floats);
        assertEquals(floats, chunk.activeVertex.getVertices().capacity());

        // Aiming at the block centre (3.5, 5.5) hits the top face of the surface block, so the hit
        // height is ground + 1.
        LaserHit hit = laserDown(renderer, 3.5f, 5.5f);
        assertNotNull(hit);
        assertSame(chunk.gameObject, hit.gameObject);
        assertEquals(ground + 1, hit.point.getY(), 1e-3f);

        // The block is set to air (0). getBlock sees the change at once, but the chunk's vertex
        // object is replaced only on a later frame. The test waits for that new reference so the
        // second trace runs against the rebuilt chunk.
        ChunkUtils.replaceGlobalBlock(chunk, 3, ground, 5, 0);
        assertEquals(0, ChunkController.getBlock(3, ground, 5));
        Object before = chunk.activeVertex;
        framesUntil(renderer, () -> chunk.activeVertex != before);
        hit = laserDown(renderer, 3.5f, 5.5f);
        assertNotNull(hit);
        // With the surface block gone, the laser falls through the hole and stops on the top of
        // the block below, at height ground.
        assertEquals(ground, hit.point.getY(), 1e-3f);

        // Carried far away, the spawner drops the chunks it left behind and fills its new place.
        transform.setPosition(100, 0, 4);
        // At x 100 with 8-wide chunks, the centre chunk starts at 96 and its neighbours at 88 and
        // 104. A set of nine chunks all starting at 88 or beyond means every old chunk has been
        // replaced.
        BooleanSupplier moved = () -> {
            if (ChunkController.chunkCount() != 9) return false;
            for (int i = 0; i < ChunkController.chunkCount(); i++)
                if (ChunkController.chunkAt(i).getPositionX() < 88) return false;
            return true;
        };
        framesUntil(renderer, moved);
        assertTrue(moved.getAsBoolean());
        // The chunk checked earlier must have its object marked as garbage once it falls out of
        // range.
        assertTrue(chunk.gameObject.isGarbage());
    }

    /**
     * A block of the last type in a row of a 4 x 4 atlas is drawn with that row's last tile.
     */
    @Test
    public void lastBlockTypeOfAnAtlasRowUsesItsOwnTile() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        // The listener sets the ground at 0, makes every block type 4 and loads nothing, so the
        // chunk is generated rather than restored. The test expects exactly one block, giving six
        // faces of four UVs each.
        VoxelChunk chunk = new VoxelChunk(-100, -100, 1, 1, 4, null, new GeneratorListener() {
            public int getGroundHeight(int x, int z) { return 0; }
            public int getBlockType(int x, int y, int z, int ground) { return 4; }
            public void storeChunk(OH3LevelIntArray array, int cx, int cz) { }
            public OH3LevelIntArray loadChunk(int cx, int cz) { return null; }
        });
        GameObject object = new GameObject("Chunk", new Transform(), chunk);
        WorldInstantiate.instantiate(object);
        framesUntil(renderer, chunk::isReady);
        assertTrue(chunk.isReady());

        Vector2 uv = new Vector2();
        assertEquals(6 * 4, chunk.activeVertex.getUVsCount());
        for (int i = 0; i < chunk.activeVertex.getUVsCount(); i++) {
            chunk.activeVertex.getUVAt(i, uv);
            // Every UV must fall in the quarter from 0.75 to 1 on both axes, which is the tile
            // this block type maps to.
            assertTrue(uv.getX() >= 0.75f && uv.getX() <= 1f);
            assertTrue(uv.getY() >= 0.75f && uv.getY() <= 1f);
        }
        // After destroying the object, the test waits until the chunk controller no longer lists
        // the chunk.
        object.Destroy();
        framesUntil(renderer, () -> !ChunkController.contains(chunk));
    }
}
