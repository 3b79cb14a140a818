/*
 * Fakes a device that reports GL ES 3 and checks that the player picks the GL3 path and draws a
 * terrain there, first with the advanced renderer and then with the lite one. Triangle counts of
 * the loaded world are the measure: a baseline with only the camera, the terrain's own count added
 * on top of it, and after switching renderers the terrain alone.
 */
package com.evterio.hotelofslendrina.Engines.Graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Engine.OGLVersion;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.GraphicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.AdvancedSceneRenderer;
import com.evterio.hotelofslendrina.Start;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GL3FramesTest {

    /**
     * On a GL ES 3 device the player takes the GL3 path; a camera over a terrain draws its frames
     * there with the terrain's shaders, through the advanced renderer and then the lite one.
     */
    @Test
    public void playerDrawsATerrainOnGL3() throws Exception {
        ConfigurationInfo info = new ConfigurationInfo();
        // Android encodes the GL ES version with the major number in the upper 16 bits, so 0x30000
        // is 3.0; the shadowed ActivityManager reports it to the player at launch.
        info.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        OGLRenderer renderer = Start.renderer(Start.launch());
        assertEquals(OGLVersion.GL3, Core.settingsController.engine.oglVersion);
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        WorldInstantiate.instantiate(new GameObject("Camera", new Transform(), camera));
        Start.play(renderer, 320, 240, 5);
        assertTrue(Engine.graphicsEngine.getActiveRenderer() instanceof AdvancedSceneRenderer);
        // What the camera draws with nothing in the world (its background).
        int background = WorldController.loadedWorld.renderedTriangles;

        // The terrain is built through the component deserializer from lenient JSON, as a world
        // file would hold it, with one render level so every chunk has the same triangle count as
        // the first.
        STerrain terrain = (STerrain) Component.deserialize(JsonParser.parseString("{serializedComponentType:STerrain,"
                + "dataFile:'PROJECT/settings.config',resolution:32,layersResolution:32,width:32,maxChunks:4,"
                + "renderLevels:1,maxHeight:10,layers:[{guid:Base}]}"));
        WorldInstantiate.instantiate(new GameObject("Terrain", new Transform(), terrain));
        int frames = Engine.frameCount;
        for (int i = 0; i < 5; i++) renderer.onDrawFrame(Start.gl());
        // Each onDrawFrame advances frameCount by exactly one.
        assertEquals(frames + 5, Engine.frameCount);
        // Every chunk lies ahead of the camera and is drawn with the one render level.
        int terrainTriangles = terrain.chunksCount() * terrain.planeAt(0).getTrianglesCount();
        assertTrue(terrainTriangles > 0);
        // The terrain adds its triangles on top of the background baseline.
        assertEquals(background + terrainTriangles, WorldController.loadedWorld.renderedTriangles);

        Engine.getGameSettings().getGraphicsSettings().setRenderer(GraphicsSettings.Renderer.Lite);
        // Zeroed so the loop below can tell when the lite renderer first draws something.
        WorldController.loadedWorld.renderedTriangles = 0;
        // The lite renderer draws once its shaders, queued to the engine, are compiled.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, sleeping 10 ms between frames, while the lite shaders
        // compile; on timeout the assertion below fails with whatever count was reached.
        while (WorldController.loadedWorld.renderedTriangles == 0 && System.currentTimeMillis() < end) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(10);
        }
        // Under the lite renderer the count equals the terrain alone, without the background
        // triangles the advanced renderer counted.
        assertEquals(terrainTriangles, WorldController.loadedWorld.renderedTriangles);
    }
}
