/*
 * Checks that the lite renderer draws every cube whatever its material: opaque, world-space UVs,
 * blended, cutout and statically batched blended ones. Materials are written into the temporary
 * project as JSON for the Lite/Diffuse shader, and each cube counts 12 triangles in the world's
 * total. The engine's state is static, so the second test deletes what an earlier test left and
 * removes its own objects at the end.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers.Lite;

import static org.junit.Assert.assertEquals;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRendererTest;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LiteSceneRendererTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    @Test
    public void opaqueWorldUVAndBlendedMaterialsAndTheirBatchesAreAllDrawn() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        // transparency Normal makes this material blended, while uvSource World selects
        // world-space UVs for the ground one.
        material("glass.material", "{\"name\":\"transparency\",\"data\":\"Normal\",\"type\":\"String\"}");
        material("ground.material", "{\"name\":\"uvSource\",\"data\":\"World\",\"type\":\"String\"}");
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), camera);
        SceneRendererTest.add("opaque", new Vector3(-3, 0, 10), new ModelRenderer("cube.obj", "plain.material"));
        SceneRendererTest.add("ground", new Vector3(0, 0, 10), new ModelRenderer("cube.obj", "ground.material"));
        SceneRendererTest.add("glass", new Vector3(3, 0, 10), new ModelRenderer("cube.obj", "glass.material"));
        // Three static blended cubes are merged into one batch, sorted and drawn with the others.
        for (int i = 0; i < 3; i++) {
            // Panes at x −3, 0 and 3, all at y 3 and z 12 in view; the static batching channel
            // lets them be merged.
            SceneRendererTest.add("pane", new Vector3(-3 + 3 * i, 3, 12), new ModelRenderer("cube.obj", "glass.material")
                    .setBatchingChannel(ModelRenderer.BatchingChannel.Static));
        }
        Start.play(renderer, 320, 240, 4);
        // Three single cubes plus three panes: 6 cubes × 12 triangles = 72, so merging must
        // neither lose nor double any triangle.
        assertEquals(6 * 12, WorldController.loadedWorld.renderedTriangles);
    }

    @Test
    public void blendedAndCutoutWorldUVMaterialsAreDrawn() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        // The engine's state is static: objects another test of this class left are deleted.
        for (GameObject object : WorldController.loadedWorld.getObjects()) WorldInstantiate.delete(object);
        material("water.material", "{\"name\":\"transparency\",\"data\":\"Normal\",\"type\":\"String\"},"
                + "{\"name\":\"uvSource\",\"data\":\"World\",\"type\":\"String\"}");
        material("fence.material", "{\"name\":\"transparency\",\"data\":\"Cutout\",\"type\":\"String\"},"
                + "{\"name\":\"uvSource\",\"data\":\"World\",\"type\":\"String\"}");
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), camera);
        SceneRendererTest.add("water", new Vector3(-2, 0, 10), new ModelRenderer("cube.obj", "water.material"));
        SceneRendererTest.add("fence", new Vector3(2, 0, 10), new ModelRenderer("cube.obj", "fence.material"));
        Start.play(renderer, 320, 240, 4);
        // Water and fence give 12 triangles each; with a solid background nothing else adds to the
        // count.
        assertEquals(2 * 12, WorldController.loadedWorld.renderedTriangles);
        // Removes this test's objects so a later test starts from an empty world.
        for (GameObject object : WorldController.loadedWorld.getObjects()) WorldInstantiate.delete(object);
    }

    /**
     * Writes a material file of that name into the project root; entry is spliced in as the body
     * of the entries array, so it may hold several comma-separated objects.
     */
    private void material(String name, String entry) throws Exception {
        Files.write(new File(project.getRoot(), name).toPath(),
                ("{\"shaderName\":\"Lite/Diffuse\",\"entries\":[" + entry + "]}").getBytes());
    }
}
