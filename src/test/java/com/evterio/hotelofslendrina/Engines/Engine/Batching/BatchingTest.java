/*
 * Checks that renderers sharing a material are merged into one baked mesh per batching channel. In
 * a temporary project, three Static cubes at z 10 and twenty Dynamic cubes at z 20 all use
 * "plain.material" and sit before a solid-colour camera. After four frames, the material should
 * draw no renderer on its own and should hold two bakes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

import static org.junit.Assert.assertEquals;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRendererTest;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchingTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    /**
     * Adds a cube with the given channel to the scene, standing at (x, 0, z).
     */
    private static ModelRenderer cube(float x, float z, ModelRenderer.BatchingChannel channel) {
        ModelRenderer renderer = new ModelRenderer("cube.obj", "plain.material").setBatchingChannel(channel);
        SceneRendererTest.add("cube", new Vector3(x, 0, z), renderer);
        return renderer;
    }

    @Test
    public void staticAndDynamicRenderersOfAMaterialAreDrawnAsMergedBatches() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), camera);
        ModelRenderer first = null;
        // Static cubes stand at x -5, 0 and 5. first keeps the last one, used only to reach the
        // shared material.
        for (int i = 0; i < 3; i++) first = cube(-5 + 5 * i, 10, ModelRenderer.BatchingChannel.Static);
        // Dynamic cubes run from x -9.5 to 9.5 in steps of 1.
        for (int i = 0; i < 20; i++) cube(-9.5f + i, 20, ModelRenderer.BatchingChannel.Dynamic);
        Start.play(renderer, 320, 240, 4);

        Material material = first.material;
        // No renderer was drawn singly this frame; all went into the bakes.
        assertEquals(0, material.frameMRCount());
        assertEquals(2, material.batcher.bakeVertexCount());
        int merged = 0;
        for (int i = 0; i < 2; i++) {
            Vertex bake = material.batcher.getRenderableBake(i);
            merged += bake.getMaxTriangles();
            AABB box = bake.getBoundingBox();
            // The bakes come in no fixed order, so each is told apart by depth. The cube reaches 1
            // unit from its centre, so the static bake ends at z 11 and the dynamic bake at 21.
            boolean statics = box.getMax().getZ() < 15;
            // Worked bounds: static x runs from -5 - 1 = -6 to 5 + 1 = 6, dynamic x from -9.5 - 1
            // = -10.5 to 9.5 + 1 = 10.5.
            assertEquals(statics ? 11 : 21, box.getMax().getZ(), 1e-4f);
            // The cubes' vertices are moved to where their objects stand.
            assertEquals(statics ? -6 : -10.5f, box.getMin().getX(), 1e-4f);
            assertEquals(statics ? 6 : 10.5f, box.getMax().getX(), 1e-4f);
        }
        // 23 cubes at 12 triangles each gives 276, split over the two bakes.
        assertEquals(23 * 12, merged);
        // The world's triangle count for the frame matches the bakes' total.
        assertEquals(23 * 12, WorldController.loadedWorld.renderedTriangles);
    }
}
