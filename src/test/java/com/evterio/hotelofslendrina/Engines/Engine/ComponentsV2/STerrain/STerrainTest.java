/*
 * Drives a whole STerrain component in a running world. It is deserialized from JSON, instantiated
 * and given a few frames to size its data and build its chunks. It is then edited with brush
 * strokes on heights and on layer weights. The test finally waits until the object's static body
 * holds a compound shape with one collider per chunk at the raised height. Heights are read back
 * as fractions that the collider scales by maxHeight.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bulletphysics.collision.shapes.CompoundShape;
import com.google.gson.JsonParser;
import com.evterio.hotelofslendrina.Engines.Engine.Brush.JavaBrush;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.vecmath.Vector3f;

@RunWith(RobolectricTestRunner.class)
public class STerrainTest {

    /**
     * Draws exactly count frames and does not wait between them.
     */
    private static void frames(OGLRenderer renderer, int count) {
        for (int i = 0; i < count; i++) renderer.onDrawFrame(Start.gl());
    }

    /**
     * Draws frames until the condition holds; collider rebuilds wait for seconds of frame time.
     */
    private static void framesUntil(OGLRenderer renderer, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Unlike the boolean helper in the prototyping tests, this one returns nothing on timeout.
        // The assertions after it are what fail.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(10);
        }
    }

    /**
     * A terrain in the world sizes its data, builds its chunks, takes a brush stroke on its heights
     * and one on its second layer, and hands its chunk colliders to the object's static body.
     */
    @Test
    public void terrainBuildsChunksPaintsAndCollides() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        // As a world file holds it. Any project file that is no terrain data reads as empty data,
        // sized on the first update.
        STerrain terrain = (STerrain) Component.deserialize(JsonParser.parseString("{serializedComponentType:STerrain,"
                + "dataFile:'PROJECT/settings.config',resolution:32,layersResolution:32,width:32,maxChunks:4,"
                + "renderLevels:2,maxHeight:10,layers:[{guid:Base},{guid:Second}]}"));
        GameObject object = new GameObject("Terrain", new Transform(), terrain);
        WorldInstantiate.instantiate(object);
        // Three frames let the terrain size its data to resolution 32 and build its chunks.
        frames(renderer, 3);

        assertTrue(terrain.hasTable());
        // maxChunks is 4, and exactly four chunks are built.
        assertEquals(4, terrain.chunksCount());
        assertEquals(32, terrain.getTable().getResolution());
        assertEquals(0f, terrain.getHeight(8, 8), 0f);

        // A brush of intensity 1 everywhere applies the full stroke across its whole radius.
        JavaBrush flat = new JavaBrush(new JAVARuntime.Brush() {
            @Override
            public float getIntensity(float x, float y) {
                return 1f;
            }
        });
        terrain.applyRaiseLower(5f, 8f, new Vector2(8f, 8f), flat);
        // Heights are stored as a fraction of maxHeight: 0.5 here, which the collider check below
        // scales by 10.
        assertEquals(0.5f, terrain.getHeight(8, 8), 1e-6f);
        // (20,20) lies about 17 from the centre (8,8), outside the radius of 8, so it is
        // unchanged.
        assertEquals(0f, terrain.getHeight(20, 20), 0f);

        // A full stroke on a layer fills it where the brush is and empties the others there.
        terrain.applyPaint(1f, 8f, new Vector2(8f, 8f), flat, 0);
        assertEquals(1f, terrain.layerDataFor(terrain.layerAt(0)).getIntensity(8, 8), 1e-6f);
        terrain.applyPaint(1f, 8f, new Vector2(8f, 8f), flat, 1);
        assertEquals(1f, terrain.layerDataFor(terrain.layerAt(1)).getIntensity(8, 8), 1e-6f);
        assertEquals(0f, terrain.layerDataFor(terrain.layerAt(0)).getIntensity(8, 8), 1e-6f);
        // (20,20) is outside this stroke too, so layer 1 stays 0 there.
        assertEquals(0f, terrain.layerDataFor(terrain.layerAt(1)).getIntensity(20, 20), 0f);

        // Once the stroke pauses, the chunks' colliders are rebuilt with the raised heights.
        Vector3f min = new Vector3f(), max = new Vector3f();
        // An identity transform makes getAabb report the shape's bounds in its own space.
        com.bulletphysics.linearmath.Transform identity = new com.bulletphysics.linearmath.Transform();
        identity.setIdentity();
        // The wait needs the controller and its shape to exist, four child shapes, and a top above
        // 4, which only the raised heights reach.
        framesUntil(renderer, () -> {
            PhysicsController body = object.getObjectPhysics().getActivePhysicsController();
            if (body == null || body.getBulletShape() == null) return false;
            body.getBulletShape().getAabb(identity, min, max);
            return body.getBulletShape().getNumChildShapes() == 4 && max.y > 4f;
        });
        CompoundShape compound = object.getObjectPhysics().getActivePhysicsController().getBulletShape();
        assertEquals(4, compound.getNumChildShapes());
        // Worked number: height 0.5 × maxHeight 10 × colliderHeight gives the expected top of the
        // bounds.
        assertEquals(0.5f * 10f * terrain.colliderHeight, max.y, 0.1f);
        // Every chunk must report its collider as active after the rebuild.
        for (int i = 0; i < terrain.chunksCount(); i++) assertTrue(terrain.chunkAt(i).hasColliderActive());
    }
}
