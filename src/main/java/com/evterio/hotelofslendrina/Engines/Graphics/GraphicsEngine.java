/*
 * Per-frame rendering driver. Components register cameras, lights, HPOPs and terrains in static
 * lists, each locked on itself. Each frame, preRender readies the managers, renderScene hands
 * copies of those lists to the chosen scene renderer, drawQuadWithRender puts each camera's buffer
 * on the screen, and renderAllGUI draws the interface last. lostContext drops every GL-backed
 * object so it is made again on next use.
 */
package com.evterio.hotelofslendrina.Engines.Graphics;

import JAVARuntime.GizmoElement;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Water.WaterRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialManager;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.GraphicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer.SUIRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.FontRenderer2D;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Wireframe.WireframeRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Engine.Batching.ParallelBatchingUpdater;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FBO;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.AdvancedSceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.Lite.LiteSceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.ShaderManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the rendering of a frame: what is registered to be drawn (cameras, lights, pools,
 * terrains), the scene renderer the settings choose, the cameras' images put on the screen with
 * their filters, and the interface on top.
 */
public class GraphicsEngine {

    /**
     * Static, so every instance and the static accessors share one registry.
     */
    private static final List<Camera> cameras = new ArrayList<>();
    private static final List<Light> lights = new ArrayList<>();
    private static final List<HPOP> hpops = new ArrayList<>();
    private static final List<STerrain> terrains = new ArrayList<>();
    private static final List<GizmoElement> gizmoElements = new ArrayList<>();

    public static final ParallelBatchingUpdater parallelBatchingUpdater = new ParallelBatchingUpdater();

    public final ShaderManager shaderManager = new ShaderManager();
    private final SUIRenderer suiRenderer = new SUIRenderer();

    /**
     * Made on first use by getActiveRenderer and dropped by lostContext, so at most one of each
     * lives per context.
     */
    private SceneRenderer liteRenderer, advancedRenderer;
    private FSQ screenQuad;

    // Registration

    public void addCamera(Camera camera) {
        synchronized (cameras) {
            // The contains check keeps a camera from being registered twice, so it is drawn once
            // per frame.
            if (!cameras.contains(camera)) cameras.add(camera);
        }
    }

    public void removeCamera(Camera camera) {
        synchronized (cameras) {
            cameras.remove(camera);
        }
    }

    public static int cameraCount() {
        synchronized (cameras) {
            return cameras.size();
        }
    }

    /**
     * Each call takes the lock on its own, so a count followed by cameraAt can miss a camera
     * removed in between.
     */
    public static Camera cameraAt(int index) {
        synchronized (cameras) {
            return cameras.get(index);
        }
    }

    public static boolean cameraPresent(Camera camera) {
        synchronized (cameras) {
            return cameras.contains(camera);
        }
    }

    /**
     * For callers already inside the frame, where the list doesn't change.
     */
    public static int cameraCountUnsafe() {
        return cameras.size();
    }

    public static Camera cameraAtUnsafe(int index) {
        return cameras.get(index);
    }

    public void addLight(Light light) {
        synchronized (lights) {
            if (!lights.contains(light)) lights.add(light);
        }
    }

    /**
     * Lights with a lower priority come first.
     */
    public void addLight(int priority, Light light) {
        synchronized (lights) {
            // A light already present keeps its place, and the new priority is ignored.
            if (lights.contains(light)) return;
            // The index is clamped into the list: 0 puts the light first, and 7 with 3 lights
            // appends it at 3.
            lights.add(Math.max(0, Math.min(priority, lights.size())), light);
        }
    }

    public void removeLight(Light light) {
        synchronized (lights) {
            lights.remove(light);
        }
    }

    public static int lightCount() {
        synchronized (lights) {
            return lights.size();
        }
    }

    public static Light lightAt(int index) {
        synchronized (lights) {
            return lights.get(index);
        }
    }

    public void addHPOP(HPOP hpop) {
        synchronized (hpops) {
            if (!hpops.contains(hpop)) hpops.add(hpop);
        }
    }

    public void removeHPOP(HPOP hpop) {
        synchronized (hpops) {
            hpops.remove(hpop);
        }
    }

    public void addTerrain(STerrain terrain) {
        synchronized (terrains) {
            if (!terrains.contains(terrain)) terrains.add(terrain);
        }
    }

    public void removeTerrain(STerrain terrain) {
        synchronized (terrains) {
            terrains.remove(terrain);
        }
    }

    // Frame

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on a new GL surface. The texture manager is set up before the default textures are
        // added to it.
        TextureManager.onSurfaceCreated(gl, config);
        TextureManager.addDefaultTextures();
        suiRenderer.onSurfaceCreated();
    }

    /**
     * The renderer the game's graphics settings choose. The advanced one needs GL ES 3 (several
     * color outputs); below that the lite one draws.
     */
    public SceneRenderer getActiveRenderer() {
        // Checked on every call, so a settings change switches renderers on the next frame. Null
        // game settings fall back to lite.
        boolean advanced = Core.settingsController.engine.getOGLVersionFloat() >= 3f
                && Engine.getGameSettings() != null
                && Engine.getGameSettings().getGraphicsSettings().getRenderer() == GraphicsSettings.Renderer.Advanced;
        if (advanced) {
            // Both renderers are kept once made, so switching back and forth reuses them.
            if (advancedRenderer == null) advancedRenderer = new AdvancedSceneRenderer();
            return advancedRenderer;
        }
        if (liteRenderer == null) liteRenderer = new LiteSceneRenderer();
        return liteRenderer;
    }

    /**
     * Work before drawing: textures, vertices, materials and the side renderers get ready.
     */
    public void preRender(World world) {
        // Runs each manager's per-frame step in a fixed order: textures, vertices, materials,
        // batching, then particles, water, wireframe, text and the interface.
        TextureManager.preRender();
        VertexManager.update();
        MaterialManager.preRender();
        parallelBatchingUpdater.update();
        ParticleRenderer.preRender();
        WaterRenderer.preRender();
        WireframeRenderer.preRender();
        FontRenderer2D.preRender();
        suiRenderer.preRender();
    }

    public void renderScene(World world) {
        if (world == null) return;
        List<Camera> frameCameras;
        List<Light> frameLights;
        List<HPOP> frameHpops;
        List<STerrain> frameTerrains;
        // Each list is copied under its lock, so registrations from other threads during rendering
        // only affect the next frame.
        synchronized (cameras) {
            frameCameras = new ArrayList<>(cameras);
        }
        synchronized (lights) {
            frameLights = new ArrayList<>(lights);
        }
        synchronized (hpops) {
            frameHpops = new ArrayList<>(hpops);
        }
        synchronized (terrains) {
            frameTerrains = new ArrayList<>(terrains);
        }
        // gizmoElements is passed as the live list, not as a copy.
        getActiveRenderer().render(world, frameCameras, frameLights, MaterialManager.getCriticalMaterialsList(),
                frameHpops, frameTerrains, gizmoElements);
    }

    /**
     * Clears the screen and puts each shown camera's image on it, in its rect: its filters change
     * the image first (preDraw) and draw over the screen after (posDraw).
     */
    public void drawQuadWithRender() {
        // The screen is bound and cleared to opaque black, so areas outside every camera rect stay
        // black.
        FBO.unbindFBO(Screen.getWidth(), Screen.getHeight());
        OGLES.glClearColor(0f, 0f, 0f, 1f);
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        // The quad model is loaded once per GL context. lostContext nulls it so that it is loaded
        // again.
        if (screenQuad == null) {
            screenQuad = new FSQ();
            screenQuad.load("Engine/Primitives/Models/fsq.obj");
        }
        // Compares against the cached lite instance. Under lite, cameras keep their image in
        // liteFBO, and otherwise in sBuffer.
        boolean lite = getActiveRenderer() == liteRenderer;
        List<Camera> frameCameras;
        synchronized (cameras) {
            frameCameras = new ArrayList<>(cameras);
        }
        for (Camera camera : frameCameras) {
            // A camera that doesn't render, isn't shown or lacks the buffer this renderer uses is
            // skipped, for example right after lostContext.
            if (!camera.allowRender || !camera.showInScreen) continue;
            FrameBuffer image = lite ? camera.liteFBO : camera.sBuffer;
            if (image == null) continue;
            for (Filter filter : camera.filters) {
                if (filter != null) filter.preDraw(image, camera);
            }
            // Filters may bind other buffers in preDraw, so the screen is bound again and blending
            // reset before the image is drawn.
            FBO.unbindFBO(Screen.getWidth(), Screen.getHeight());
            BlendUtils.enableBlend();
            BlendUtils.setNormalBlend();
            // Each image goes in its camera's scaled rect, and later cameras in the list draw over
            // earlier ones.
            screenQuad.draw(image.getColorTexture(), camera.getScaledRectWidth(), camera.getScaledRectHeight(),
                    camera.getScaledRectPosX(), camera.getScaledRectPosY());
            for (Filter filter : camera.filters) {
                if (filter != null) filter.posDraw(image, camera);
            }
        }
    }

    public void renderAllGUI() {
        // Drawn straight to the screen after the cameras' images, so the interface lies on top of
        // them.
        bindUIFBO();
        suiRenderer.onGUI();
    }

    /**
     * The interface is drawn on the screen.
     */
    public static void bindUIFBO() {
        FBO.unbindFBO(Screen.getWidth(), Screen.getHeight());
    }

    /**
     * End of the frame: the debug lists only hold this frame's buffers.
     */
    public void freeMemory() {
        SceneRenderer.DEBUG_BUFFERS.clear();
        SceneRenderer.DEBUG_TEXTURES.clear();
    }

    /**
     * The GL objects are gone: cameras drop their buffers and the renderers are made again.
     */
    public static void lostContext() {
        // Buffers are only dropped, not deleted, since their GL objects are already gone. The lock
        // keeps the list steady meanwhile.
        synchronized (cameras) {
            for (Camera camera : cameras) {
                camera.liteFBO = null;
                camera.gBuffer = null;
                camera.sBuffer = null;
                camera.filtersFBO = null;
            }
        }
        // The renderers and the quad hold GL objects too. Nulling them makes getActiveRenderer and
        // drawQuadWithRender create new ones on next use.
        Engine.graphicsEngine.liteRenderer = null;
        Engine.graphicsEngine.advancedRenderer = null;
        Engine.graphicsEngine.screenQuad = null;
    }
}
