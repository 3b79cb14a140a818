/*
 * Checks that on a device reporting GL ES 3, with the game set to the advanced renderer, the
 * camera gets its gBuffer and sBuffer and only objects ahead of it are drawn. A cube behind the
 * camera is moved ahead of it, and the rendered triangle count must grow by exactly that cube's
 * triangles.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.GraphicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSceneRendererTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    @Test
    public void onGLES3TheAdvancedRendererDrawsTheCameraIntoItsBuffers() throws Exception {
        // A device reporting GL ES 3, with the game set to the advanced renderer.
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x30000 is GL ES 3.0 in Android's encoding, with the major version in the upper 16 bits.
        info.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        Engine.getGameSettings().getGraphicsSettings().setRenderer(GraphicsSettings.Renderer.Advanced);
        Camera camera = new Camera();
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), camera);
        SceneRendererTest.add("front", new Vector3(0, 0, 10), new ModelRenderer("cube.obj", "plain.material"));
        // z = −10 is behind the camera at the origin, so this cube is not drawn at first.
        GameObject back = SceneRendererTest.add("back", new Vector3(0, 0, -10), new ModelRenderer("cube.obj", "plain.material"));
        Start.play(renderer, 320, 240, 5);

        assertTrue(Engine.graphicsEngine.getActiveRenderer() instanceof AdvancedSceneRenderer);
        assertNotNull(camera.gBuffer);
        assertNotNull(camera.sBuffer);
        // Triangles with only the front cube in view.
        int front = WorldController.loadedWorld.renderedTriangles;
        back.transform.setPosition(0, 0, 20);
        Start.play(renderer, 320, 240, 3);
        // The moved cube, now at z = 20 beyond the front one, adds its 12 triangles.
        assertEquals(front + 12, WorldController.loadedWorld.renderedTriangles);
    }
}
