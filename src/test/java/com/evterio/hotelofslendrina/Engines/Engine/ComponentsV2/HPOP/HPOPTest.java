/*
 * Tests the HPOP component, which holds a list of instances, each with a position and a 4×4 model
 * matrix, read from a file. One test deserializes an HPOP from JSON and checks what was read. The
 * other wraps a one-triangle model and checks the mesh baked from it. Loading runs on a thread of
 * its own, so both tests keep drawing frames until the HPOP's state shows the load is done.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Start;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HPOPTest {

    /**
     * Writes a temporary .hpop file with two instances, deleted when the JVM exits.
     */
    private static File hpopFile() throws Exception {
        File file = File.createTempFile("objects", ".hpop");
        file.deleteOnExit();
        // Each matrix is 16 floats with the translation in elements 12 to 14. The first is the
        // identity moved by (1, 2, 3); the second scales by 2 and moves by (-4, 0, 5).
        Files.write(file.toPath(), ("{hpos:[{position:{x:1,y:2,z:3},matrix:[1,0,0,0,0,1,0,0,0,0,1,0,1,2,3,1]},"
                + "{position:{x:-4,y:0,z:5},matrix:[2,0,0,0,0,2,0,0,0,0,2,0,-4,0,5,1]}]}").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Draws frames until done holds or 20 s of wall time pass. A timeout isn't reported here; the
     * caller's assertions fail instead.
     */
    private static void framesUntil(OGLRenderer renderer, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
        }
    }

    /**
     * An HPOP in the world reads its file on a thread of its own and then holds its instances,
     * each with its position and model matrix.
     */
    @Test
    public void hpopLoadsItsFile() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        // One frame first so the engine is running before the HPOP enters the world.
        Start.play(renderer, 320, 240, 1);

        File file = hpopFile();
        JsonObject json = JsonParser.parseString("{serializedComponentType:HPOP,type:DYNAMIC}").getAsJsonObject();
        // The JSON gives only the component type and its type value; the file path is added as a
        // property.
        json.addProperty("hpopFilePath", file.getAbsolutePath());
        HPOP hpop = (HPOP) Component.deserialize(json);
        WorldInstantiate.instantiate(new GameObject("Grass", new Transform(), hpop));

        // Both the parsed file and the loaded flag must be set before the instances are read.
        framesUntil(renderer, () -> hpop.hpopFile != null && hpop.getIsLoaded().get());
        assertNotNull(hpop.hpopFile);
        assertTrue(hpop.getIsLoaded().get());
        assertEquals(2, hpop.getHpos().size());
        // Instances keep file order, so index 1 is the second entry.
        HPO second = hpop.getHpos().get(1);
        assertEquals(-4f, second.getPosition().getX(), 0f);
        assertEquals(5f, second.getPosition().getZ(), 0f);
        assertArrayEquals(new float[]{2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, -4, 0, 5, 1}, second.getMatrix(), 0f);
    }

    /**
     * In the default (automatic) mode the loaded instances are baked into one mesh: a copy of the
     * model per instance, put in place by the instance's matrix.
     */
    @Test
    public void automaticHpopBakesItsInstances() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        // The model is one triangle with corners (0,0,0), (1,0,0) and (0,1,0), normals facing +Z.
        Vector3Buffer vertices = new Vector3Buffer(3);
        vertices.set(0, 0, 0, 0);
        vertices.set(1, 1, 0, 0);
        vertices.set(2, 0, 1, 0);
        Vector3Buffer normals = new Vector3Buffer(3);
        for (int i = 0; i < 3; i++) normals.set(i, 0, 0, 1);
        Point3Buffer triangles = new Point3Buffer(1);
        triangles.set(0, 0, 1, 2);
        Vertex model = new Vertex();
        model.setVertices(vertices);
        model.setNormals(normals);
        model.setUVs(new Vector2Buffer(3));
        model.setTriangles(triangles);

        HPOP hpop = new HPOP(new ModelRenderer(model), hpopFile().getAbsolutePath());
        WorldInstantiate.instantiate(new GameObject("Rocks", new Transform(), hpop));
        // bakeVertexes is tested for null before its getter is used, since the bake fills in after
        // the file is read.
        framesUntil(renderer, () -> hpop.hpopFile != null && hpop.hpopFile.bakeVertexes != null
                && hpop.hpopFile.getBakeVertexes().size() == 1 && hpop.getIsLoaded().get());

        assertEquals(1, hpop.hpopFile.getBakeVertexes().size());
        Vertex bake = hpop.hpopFile.getBakeVertexes().get(0);
        // Two instances at three vertices each give 6 vertices in one bake. Instance 0 owns
        // indices 0 to 2, instance 1 owns 3 to 5.
        assertEquals(6, bake.getVerticesCount());
        Vector3 point = new Vector3();
        // Corner (1,0,0) under the first matrix: plus (1, 2, 3) gives (2, 2, 3).
        bake.getVerticeAt(1, point);
        assertEquals(2f, point.getX(), 1e-5f);
        assertEquals(2f, point.getY(), 1e-5f);
        assertEquals(3f, point.getZ(), 1e-5f);
        // The same corner in the second instance: scaled by 2 it becomes (2, 0, 0), plus (-4, 0,
        // 5) gives (-2, 0, 5).
        bake.getVerticeAt(4, point);
        assertEquals(-2f, point.getX(), 1e-5f);
        assertEquals(0f, point.getY(), 1e-5f);
        assertEquals(5f, point.getZ(), 1e-5f);
        assertTrue(hpop.getIsLoaded().get());
    }
}
