/*
 * Renders each enabled camera's view of a scene into that camera's own framebuffer, using one Lite
 * diffuse shader template compiled into four variants. The public render sets up and clears each
 * camera's framebuffer, then calls the private render. The private render runs a fixed order of
 * passes: opaque vertex-UV, opaque world-UV, terrain, background, particles and blended z-sorted
 * passes, then the same material passes again for draw-in-front materials with depth testing
 * forced to pass. Eight DrawListener filters split materials by draw-in-front, ordered-by-Z and UV
 * source, and the first filter of each group also sets the frame flags that decide which later
 * passes run. Shaders and the skybox are built in a job posted through Engine.postOnEngine, and
 * render does nothing until that job sets loaded.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers.Lite;

import JAVARuntime.GizmoElement;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Renderer.TerrainRendererLite;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.FontRenderer3D;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.Wireframe.WireframeRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderCache;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite.LiteDiffuseBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.LiteSkyboxRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.SkeletonAttach;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-frame flags and the transparent element list are instance fields shared by all passes, so
 * one instance must finish a render call before another begins.
 */
public class LiteSceneRenderer extends SceneRenderer {
    /**
     * Hands the material, shader, running texture count and attributes to the binder's
     * bindDeffered and ignores the camera; the HPOP loop in drawShader discards the returned
     * value.
     */
    private static final BindListener DEFERRED_BINDER = new BindListener() {
        @Override
        public int bind(Material mat, ShaderBinder matB, Shader shader, int texture, ShaderAttributes attributes, Camera camera) {
            return matB.bindDeffered(mat, shader, texture, attributes);
        }
    };
    /**
     * Accepts every model and skinned model renderer, so this filter never excludes an object;
     * selection happens in the DrawListener material filters instead.
     */
    private static final Filter DEFERRED_FILTER = new Filter() {
        @Override
        public boolean render(ModelRenderer modelRenderer) {
            return true;
        }
        @Override
        public boolean render(SkinnedModelRenderer modelRenderer) {
            return true;
        }
    };

    /**
     * Pre-rendered once per frame in the public render, then rendered once per camera in the
     * private render.
     */
    private final TerrainRendererLite terrainRenderer = new TerrainRendererLite();
    /**
     * Opaque first pass: accepts only vertex-UV, non-draw-in-front, non-z-ordered materials, and
     * flags every other Lite category it rejects. For example, a z-ordered world-UV material
     * returns false and sets frameHasTransparentWorldUv, so the transparent world-UV pass runs
     * later.
     */
    private final DrawListener drawDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            // All eight listeners return false for binders that are not LiteDiffuseBinder, so
            // materials with other binders are never drawn by this renderer.
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                // Draw-in-front is checked before UV source and ordering, so such materials only
                // raise frameHasDrawInFront here and are classified again in the draw-in-front
                // pass.
                if (binder.isDrawInFront()){
                    frameHasDrawInFront = true;
                    return false;
                }
                if (b.uvSource == LiteDiffuseBinder.UV.Vertex) {
                    if (b.isOrderedByZ()){
                        frameHasTransparentDiffuse = true;
                        return false;
                    }
                    return true;
                }
                // Any UV source other than Vertex reaches this point and marks one of the world-UV
                // passes as needed.
                if (b.isOrderedByZ())
                    frameHasTransparentWorldUv = true;
                else
                    frameHasWorldUv = true;
                return false;
            }
            return false;
        }
    };
    /**
     * Mirror of drawDiffuseListener for the draw-in-front pass: rejects materials that are not
     * draw-in-front and re-flags the remaining categories. It runs only after those flags have
     * been reset, so they then describe draw-in-front materials alone.
     */
    private final DrawListener drawDIFDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (!binder.isDrawInFront())
                    return false;
                if (b.uvSource == LiteDiffuseBinder.UV.Vertex){
                    if (b.isOrderedByZ()){
                        frameHasTransparentDiffuse = true;
                        return false;
                    }
                    return true;
                }
                if (b.isOrderedByZ())
                    frameHasTransparentWorldUv = true;
                else
                    frameHasWorldUv = true;

                return false;
            }
            return false;
        }
    };
    /**
     * Accepts z-ordered, vertex-UV, non-draw-in-front materials; like the other listeners after
     * the first of each group, it sets no flags and relies on the ones already set.
     */
    private final DrawListener drawTransparentDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (!b.isOrderedByZ())
                    return false;
                if (binder.isDrawInFront())
                    return false;
                return b.uvSource == LiteDiffuseBinder.UV.Vertex;
            }
            return false;
        }
    };
    /**
     * Same as the transparent vertex-UV filter but for draw-in-front materials.
     */
    private final DrawListener drawDIFTransparentDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (!b.isOrderedByZ())
                    return false;
                if (!binder.isDrawInFront())
                    return false;
                return b.uvSource == LiteDiffuseBinder.UV.Vertex;
            }
            return false;
        }
    };

    /**
     * Accepts opaque world-UV materials that are not draw-in-front.
     */
    private final DrawListener drawWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (b.isOrderedByZ())
                    return false;
                if (binder.isDrawInFront())
                    return false;
                return b.uvSource == LiteDiffuseBinder.UV.World;
            }
            return false;
        }
    };
    /**
     * Accepts opaque world-UV materials that are draw-in-front.
     */
    private final DrawListener drawDIFWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (b.isOrderedByZ())
                    return false;
                if (!binder.isDrawInFront())
                    return false;
                return b.uvSource == LiteDiffuseBinder.UV.World;
            }
            return false;
        }
    };

    /**
     * Accepts z-ordered world-UV materials that are not draw-in-front.
     */
    private final DrawListener drawTransparentWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (!b.isOrderedByZ())
                    return false;
                if (binder.isDrawInFront())
                    return false;
                return b.uvSource == LiteDiffuseBinder.UV.World;
            }
            return false;
        }
    };
    /**
     * Accepts z-ordered world-UV materials that are draw-in-front.
     */
    private final DrawListener drawDIFTransparentWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder b = (LiteDiffuseBinder)binder;
                if (!b.isOrderedByZ())
                    return false;
                if (!binder.isDrawInFront())
                    return false;
                return b.uvSource == LiteDiffuseBinder.UV.World;
            }
            return false;
        }
    };

    /**
     * Collects objects found by prepassZOrderedMaterialObjects into the shared list, which
     * drawTransparentShader sorts, draws and clears.
     */
    private final PrepassListener prepassListener = new PrepassListener() {
        @Override
        public void addElement(ModelRenderer m, Material mat, Vertex vertex, float[] matrix, float z, boolean dualFace) {
            transparentElementsList.add(new TransparentElement(m, mat, vertex, matrix, z,dualFace));
        }
        @Override
        public void addElement(SkinnedModelRenderer m, Material mat, Vertex vertex, float[] matrix, float z, boolean dualFace) {
            transparentElementsList.add(new TransparentElement(m, mat, vertex, matrix, z,dualFace));
        }
    };

    /**
     * Null until the posted setup job runs; drawShader and drawTransparentShader return at once
     * when handed a null shader.
     */
    public DeferredMaterialShader diffuseShader = null;
    public DeferredMaterialShader transparentDiffuseShader = null;
    public DeferredMaterialShader diffuseWorldUVShader = null;
    public DeferredMaterialShader transparentDiffuseWorldUVShader = null;

    private LiteSkyboxRenderer simpleSkyboxRenderer = null;

    /**
     * Set by the first filter of each pass group during drawing and read right after it within the
     * private render; cleared at the start of each camera.
     */
    private boolean frameHasWorldUv = false, frameHasTransparentDiffuse = false, frameHasTransparentWorldUv = false, frameHasDrawInFront = false;

    /**
     * Filled during the collect phase of drawTransparentShader and cleared once its elements are
     * drawn, so each transparent pass starts from an empty list.
     */
    private final List<TransparentElement> transparentElementsList = new ArrayList<>();

    /**
     * Written at the end of the posted setup job and checked at the top of the public render.
     */
    private boolean loaded = false;

    public LiteSceneRenderer(){
        super();
        // Shader compilation and skybox setup are posted to the engine rather than done in the
        // constructor; until the job runs, the shader and skybox fields stay null.
        Engine.postOnEngine(new JAVARuntime.Runnable(){
            @Override
            public void run() {
                SceneRenderer sceneRenderer = LiteSceneRenderer.this;
                {
                    // The same template is compiled four times; the variants differ only in the
                    // deferred-pass conditions set after compiling.
                    ShaderConstructor constructor = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse");
                    DeferredMaterialShader materialShader = constructor.compile();
                    // Only the opaque vertex-UV variant sets disableAlpha; the transparent
                    // vertex-UV variant leaves it unset.
                    materialShader.deferredPass.setCondition("disableAlpha", true);
                    diffuseShader = materialShader;
                }
                {
                    ShaderConstructor constructor = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find( "Lite/Diffuse");
                    DeferredMaterialShader materialShader = constructor.compile();
                    transparentDiffuseShader = materialShader;
                }
                {
                    ShaderConstructor constructor = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse");
                    DeferredMaterialShader materialShader = constructor.compile();
                    // Both world-UV variants set useWorldUV; neither sets disableAlpha.
                    materialShader.deferredPass.setCondition("useWorldUV", true);
                    diffuseWorldUVShader = materialShader;
                }
                {
                    ShaderConstructor constructor = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse");
                    DeferredMaterialShader materialShader = constructor.compile();
                    materialShader.deferredPass.setCondition("useWorldUV", true);
                    transparentDiffuseWorldUVShader = materialShader;
                }
                // The skybox renderer gets a listener that forwards matrix binding, G-buffer
                // input, full-screen quad drawing and vertex attach, detach and draw to this
                // renderer's own helpers.
                simpleSkyboxRenderer = new LiteSkyboxRenderer();
                simpleSkyboxRenderer.start(sceneRenderer, new LiteSkyboxRenderer.Listener() {
                    @Override
                    public void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix, ShaderAttributes attributes, ShaderCache cache) {
                        LiteSceneRenderer.this.bindMatrixes(viewMatrix,iViewMatrix,frustumMatrix,iFrustumMatrix,attributes,cache);
                    }
                    @Override
                    public int bindGBufferHasInput(FrameBuffer fbo, ShaderAttributes attributes, int texturesCount) {
                        return LiteSceneRenderer.this.bindGBufferHasInput(fbo,attributes,texturesCount);
                    }
                    @Override
                    public void drawFSQ(ShaderAttributes attributes) {
                        LiteSceneRenderer.this.drawFSQ(attributes);
                    }
                    @Override
                    public VertexAttach bindVertex(ShaderAttributes attributes, Vertex v) {
                        return LiteSceneRenderer.this.attachVertexAttributes(v,attributes);
                    }
                    @Override
                    public void unbindVertex(VertexAttach v) {
                        LiteSceneRenderer.this.dettachVertexAttributes(v);
                    }
                    @Override
                    public void renderVertex(Vertex v) {
                        LiteSceneRenderer.this.renderVertex(v);
                    }
                    @Override
                    public void renderVertex(ShaderAttributes attributes, Vertex v, float[] modelMatrix) {
                        LiteSceneRenderer.this.renderVertex(attributes,v,modelMatrix);
                    }
                });
                // Set only after all four shaders and the skybox renderer exist, so the early
                // return in render covers the whole setup.
                loaded = true;
            }
        });
    }


    /**
     * Draws each camera that exists, allows rendering and has a non-garbage game object, then
     * stores the frame's triangle and vertex totals on the world.
     */
    public void render(World world, List<Camera> cameras, List<Light> lights, List<MaterialReference> materials, List<HPOP> hpops, List<STerrain> terrains, List<GizmoElement> gizmoElements){
        World activeScene = world;
        if (!loaded)
            return;
        // Totals start at zero here and keep adding up over all cameras in this call before they
        // are stored on the world.
        totalTriangles = 0;
        totalVertices = 0;
        Profile profile = null;
        if (ProfilerV2.isActive())
            profile = ProfilerV2.pushProfile("STerrain pre-render");
        terrainRenderer.preRender();
        ProfilerV2.pop(profile);

        statistics.reset();

        for (int i=0;i<cameras.size();i++){
            Camera camera = cameras.get(i);
            if (camera == null){
                continue;
            }
            if (!camera.allowRender)
                continue;
            if (!ObjectUtils.notGarbage(camera.gameObject))
                continue;
            // An exception for one camera is printed and the loop moves on to the next camera.
            try {
                perCameraStatistics.reset();
                camera.preRender();
                int width = camera.getImageWidth();
                int height = camera.getImageHeight();
                int quality = camera.determineImageResolutionPercentage();

                float[] viewMatrix = camera.getViewMatrix();
                float[] iViewMatrix = camera.getInverseViewMatrix();
                float[] frustrumMatrix = camera.getFrustumMatrix();
                float[] iFrustrumMatrix = camera.getInverseFrustumMatrix();
                Vector3 renderCameraPos = camera.getRenderCameraPosition();

                int screenWidth = Screen.getWidth();
                int screenHeight = Screen.getHeight();
                // The camera's previous liteFBO is passed in and the result stored back, so each
                // camera keeps its framebuffer between frames.
                FrameBuffer fbo = initFrameBuffer(screenWidth,screenHeight,width,height,quality,camera.liteFBO,1,true);
                camera.liteFBO = fbo;
                fbo.bind(width,height,quality);
                // The framebuffer is cleared to transparent black before any pass; the background
                // switch in the private render only changes glClearColor afterwards.
                OGLES.glClearColor(0f,0f,0f,0f);
                OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);

                // Blending is off for the opaque passes; the transparent passes turn it on and off
                // around themselves.
                BlendUtils.disableBlend();
                render(world,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,lights,terrains,materials,hpops, gizmoElements);
                FontRenderer3D.render(frustrumMatrix, viewMatrix,camera);
                WireframeRenderer.onCamera((JAVARuntime.Camera) camera.toJAVARuntime(),frustrumMatrix,viewMatrix);
                BlendUtils.disableBlend();

                // Unbinding restores the full screen size as the viewport target, and blending is
                // re-enabled for whatever draws after this renderer.
                fbo.unbind(Screen.getWidth(),Screen.getHeight());
                OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                OGLES.glEnable(OGLES.GL_BLEND);

                // Every rendered camera framebuffer is added to DEBUG_BUFFERS.
                DEBUG_BUFFERS.add(fbo);

                OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                perCameraStatistics.reset();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        OGLES.glClearColor(0,0,0,0);

        // The totals land on the world passed in, even when no camera was drawn.
        activeScene.renderedTriangles = totalTriangles;
        activeScene.renderedVertices = totalVertices;
    }

    /**
     * Runs the passes for one camera in a fixed order; the later passes depend on flags set while
     * drawing the earlier ones.
     */
    private void render(World activeScene,Camera camera,Vector3 renderCameraPos,float[] viewMatrix,float[] iViewMatrix,float[] frustrumMatrix,float[] iFrustrumMatrix,List<Light> lights, List<STerrain> terrains, List<MaterialReference> materials, List<HPOP> hpops, List<GizmoElement> gizmoElements) {
        // Flags are cleared so one camera's classification never starts passes for the next.
        frameHasWorldUv = false;frameHasTransparentDiffuse = false;frameHasTransparentWorldUv = false;frameHasDrawInFront = false;
        // This opaque pass draws vertex-UV materials and also works out which other passes are
        // needed this frame.
        drawShader(diffuseShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawDiffuseListener);
        // The world-UV pass runs only if the first pass rejected at least one world-UV material.
        if (frameHasWorldUv)
            drawShader(diffuseWorldUVShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawWorldUVDiffuseListener);
        Profile terrainProfile = null;
        if (ProfilerV2.isActive())
            terrainProfile = ProfilerV2.pushProfile("STerrains");
        terrainRenderer.render(terrains,camera,frustrumMatrix,viewMatrix);
        ProfilerV2.pop(terrainProfile);
        // Alpha and SolidColor only set the clear color and call disabledRepeat on the skybox
        // renderer; Skybox draws the sky after opaque geometry and terrain. Any other background
        // type does nothing here.
        switch (camera.getBackgroundType()){
            case Alpha:
                OGLES.glClearColor(0f, 0f, 0f,0f);
                simpleSkyboxRenderer.disabledRepeat();
                break;
            case SolidColor:
                OGLES.glClearColor(camera.solidColor.getFRed(),camera.solidColor.getFGreen(),camera.solidColor.getFBlue(),camera.solidColor.getFAlpha());
                simpleSkyboxRenderer.disabledRepeat();
                break;
            case Skybox:
                OGLES.glClearColor(0f, 0f, 0f,0f);
                simpleSkyboxRenderer.render(this,camera,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,lights,materials, activeScene);
                break;
        }
        Profile particleProfile = null;
        if (ProfilerV2.isActive())
            particleProfile = ProfilerV2.pushProfile("Particles");
        ParticleRenderer.render(camera,frustrumMatrix,viewMatrix);
        ProfilerV2.pop(particleProfile);
        // Blended passes run after opaque geometry, terrain, background and particles, each
        // wrapped in enable and disable calls so blending does not leak into later opaque draws.
        if (frameHasTransparentDiffuse) {
            BlendUtils.enableBlend();
            drawTransparentShader(transparentDiffuseShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawTransparentDiffuseListener);
            BlendUtils.disableBlend();
        }
        if (frameHasTransparentWorldUv) {
            BlendUtils.enableBlend();
            drawTransparentShader(transparentDiffuseWorldUVShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawTransparentWorldUVDiffuseListener);
            BlendUtils.disableBlend();
        }
        // frameHasDrawInFront was set by drawDiffuseListener in the first pass and is not cleared
        // again here.
        if (frameHasDrawInFront){
            // Draw-in-front materials are rendered over everything, ignoring depth
            OGLES.glDepthFunc(OGLES.GL_ALWAYS);

            // Only the three category flags are reset, so drawDIFDiffuseListener can re-flag them
            // for draw-in-front materials alone.
            frameHasWorldUv = false;frameHasTransparentDiffuse = false;frameHasTransparentWorldUv = false;
            drawShader(diffuseShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawDIFDiffuseListener);
            if (frameHasWorldUv)
                drawShader(diffuseWorldUVShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawDIFWorldUVDiffuseListener);

            if (frameHasTransparentDiffuse) {
                BlendUtils.enableBlend();
                drawTransparentShader(transparentDiffuseShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawDIFTransparentDiffuseListener);
                BlendUtils.disableBlend();
            }
            if (frameHasTransparentWorldUv) {
                BlendUtils.enableBlend();
                drawTransparentShader(transparentDiffuseWorldUVShader,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,materials,hpops,drawDIFTransparentWorldUVDiffuseListener);
                BlendUtils.disableBlend();
            }
        }
        // Restored on every call, whether or not the draw-in-front passes ran, so the next camera
        // starts with GL_LEQUAL.
        OGLES.glDepthFunc(OGLES.GL_LEQUAL);
    }

    /**
     * Draws all materials the listener accepts with one bound shader, then draws pooled HPOP
     * instances with the same filter.
     */
    private void drawShader(DeferredMaterialShader materialShader,Camera camera,Vector3 renderCameraPos,float[] viewMatrix,float[] iViewMatrix,float[] frustrumMatrix,float[] iFrustrumMatrix,List<MaterialReference> materials, List<HPOP> hpops, DrawListener drawListener){
        // A shader that is null or has no deferred pass skips the whole pass without calling
        // prepareRender or endRender.
        if (materialShader == null || !materialShader.deferredPresent())
            return;
        RenderPass pass = materialShader.deferredPass;
        // If prepareRender fails, the method returns before endRender; endRender runs only after a
        // successful prepareRender.
        if (!pass.prepareRender())
            return;
        try {
            Shader shader = pass.bindShader();
            ShaderCache shaderCache = pass.getShaderCache();
            ShaderAttributes attributes = pass.getShaderAttributes();
            // Null references, null materials and materials without a compiled deferred shader are
            // skipped; the last two are logged.
            for (int i = 0; i < materials.size();i++){
                MaterialReference materialReference = materials.get(i);
                if (materialReference == null)
                    continue;
                Material material = materialReference.get();
                if (material == null)
                    continue;
                DeferredMaterialShader matShader = material.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material deferred shader is not present!");
                    continue;
                }
                if (!matShader.deferredPresent()) {
                    System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                    continue;
                }
                ShaderBinder binder = matShader.getShaderBinder();
                // The listener both decides and, for the first pass of each group, records which
                // other passes are needed.
                if (!drawListener.filterMaterial(binder))
                    continue;
                // The material index i and the camera's near and far planes are passed along with
                // the shared binder and filter.
                renderMaterialObjects(material, camera, renderCameraPos, viewMatrix, iViewMatrix, frustrumMatrix, iFrustrumMatrix, shader, attributes, binder, shaderCache, false, i, camera.getNearPlane(), camera.getFarPlane(), DEFERRED_BINDER, DEFERRED_FILTER);
            }
            // HPOPs with no instances, no mesh renderer, or a mesh renderer missing its material
            // or vertex are skipped.
            for (int i = 0; i < hpops.size(); i++) {
                HPOP hpop = hpops.get(i);
                if (hpop.getHpos().isEmpty())
                    continue;
                if (hpop.getMeshRenderer() == null)
                    continue;
                Material material = hpop.getMeshRenderer().material;
                Vertex vertex = hpop.getMeshRenderer().getVertex();
                if (material == null || vertex == null)
                    continue;
                DeferredMaterialShader matShader = material.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                if (!matShader.deferredPresent())
                    continue;
                ShaderBinder binder = matShader.getShaderBinder();

                if (!drawListener.filterMaterial(binder))
                    continue;
                // Vertex attributes, an empty skeleton and material uniforms are bound once per
                // HPOP, then reused for every instance.
                VertexAttach vertexAttach = attachVertexAttributes(vertex, attributes);
                SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(attributes);
                int textureCount = setAttributes(viewMatrix, iViewMatrix, frustrumMatrix, iFrustrumMatrix, renderCameraPos, shader, material, attributes, shaderCache, camera.getNearPlane(), camera.getFarPlane(), 0, 0);
                DEFERRED_BINDER.bind(material, binder, shader, textureCount, attributes, camera);

                // The limit is kept squared: a maxRenderDistance of 50 gives 2500. When
                // enableMaxRenderDistance is false, the camera's render distance squared replaces
                // it.
                float distanceMa = hpop.maxRenderDistance * hpop.maxRenderDistance, distance;
                Vector3 camPos = camera.getRenderCameraPosition();
                if (!hpop.enableMaxRenderDistance)
                    distanceMa = camera.getRenderDistance() * camera.getRenderDistance();
                // tempPooledObjectCount counts every instance slot, including null ones;
                // tempRenderedPooledObjectCount counts only instances that pass both checks.
                for (int j = 0; j < hpop.getHpos().size(); j++) {
                    Engine.tempPooledObjectCount++;
                    HPO hpo = (HPO) hpop.getHposNonCheck().get(j);
                    if (hpo == null)
                        continue;
                    float[] matrix = hpo.getMatrix();

                    // An instance is skipped when this value is larger than the squared limit.
                    distance = hpo.getPosition().sqrtDistance(camPos);
                    if (distance > distanceMa)
                        continue;
                    // Instances that pass the distance check are also culled against the camera's
                    // view using the shared vertex and their own matrix.
                    if (!camera.isVisible(vertex, matrix))
                        continue;
                    Engine.tempRenderedPooledObjectCount++;
                    renderVertex(attributes, vertex, matrix);
                }
                // Attachments are released after all instances of this HPOP are drawn, before the
                // next HPOP binds its own.
                if (vertexAttach != null)
                    dettachVertexAttributes(vertexAttach);
                if (skeletonAttach != null)
                    dettachSkeletonAttributes(skeletonAttach);
            }
        }catch(Exception | Error e){
            e.printStackTrace();
        }
        pass.endRender();
    }

    /**
     * Collects z-ordered objects of accepted materials, sorts them by z and draws them one at a
     * time with blending set up by the caller.
     */
    private void drawTransparentShader(DeferredMaterialShader materialShader,Camera camera,Vector3 renderCameraPos,float[] viewMatrix,float[] iViewMatrix,float[] frustrumMatrix,float[] iFrustrumMatrix,List<MaterialReference> materials, List<HPOP> hpops, DrawListener drawListener){
        if (materialShader == null || !materialShader.deferredPresent())
            return;
        RenderPass pass = materialShader.deferredPass;
        if (!pass.prepareRender())
            return;
        try {
            Shader shader = pass.bindShader();
            ShaderCache shaderCache = pass.getShaderCache();
            ShaderAttributes attributes = pass.getShaderAttributes();
            // Collect phase: objects are gathered into transparentElementsList and nothing is
            // drawn yet.
            for (int i = 0; i < materials.size();i++){
                MaterialReference materialReference = materials.get(i);
                if (materialReference == null)
                    continue;
                Material material = materialReference.get();
                if (material == null)
                    continue;
                DeferredMaterialShader matShader = material.deferredMaterialShader;
                if (matShader == null)
                    continue;
                if (!matShader.deferredPresent())
                    continue;
                ShaderBinder binder = matShader.getShaderBinder();
                if (!drawListener.filterMaterial(binder))
                    continue;
                // Each accepted material's objects are added through prepassListener, each
                // carrying its matrix, z value and dual-face flag.
                prepassZOrderedMaterialObjects(material,camera,DEFERRED_FILTER,prepassListener);
            }

            // Sorting is only needed with two or more elements.
            if (transparentElementsList.size() > 1)
                Collections.sort(transparentElementsList, (o1, o2) -> Float.compare(o1.z, o2.z));

            // The list is ascending by z and is walked from the end, so the largest z draws first;
            // z values 1, 5 and 3 sort to 1, 3, 5 and draw as 5, 3, 1.
            for (int i = transparentElementsList.size()-1;i>=0;i--){
                TransparentElement element = transparentElementsList.get(i);
                Material material = element.material;
                Vertex vertex = element.vertex;
                boolean dualFace = element.dualFace;
                float[] matrix = element.matrix;
                DeferredMaterialShader matShader = material.deferredMaterialShader;
                ShaderBinder binder = matShader.getShaderBinder();
                // Elements from skinned model renderers are collected but skipped here, so they
                // are never drawn by this pass.
                if (element.skinnedModelRenderer != null)
                    continue;
                else
                    bindMaterialAttributes(material,camera,renderCameraPos,viewMatrix,iViewMatrix,frustrumMatrix,iFrustrumMatrix,shader,attributes,binder,shaderCache,i,camera.getNearPlane(),camera.getFarPlane(),DEFERRED_BINDER);
                VertexAttach vertexAttach = attachVertexAttributes(vertex,attributes);
                SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(attributes);
                // Dual-face elements draw with back-face culling off, and culling is turned back
                // on right after the draw.
                if (dualFace)
                    OGLES.glDisable(OGLES.GL_CULL_FACE);
                renderVertex(attributes, vertex, matrix);
                if (dualFace)
                    OGLES.glEnable(OGLES.GL_CULL_FACE);
                if (vertexAttach != null)
                    dettachVertexAttributes(vertexAttach);
                if (skeletonAttach != null)
                    dettachSkeletonAttributes(skeletonAttach);
                // Buffers are unbound after every element before the next element binds its own
                // material and vertex.
                unbindBuffers();
            }
            // Clearing here keeps elements from this pass out of the next transparent pass that
            // uses the shared list.
            transparentElementsList.clear();
        }catch(Exception | Error e){
            e.printStackTrace();
        }
        pass.endRender();
    }
}
