/*
 * Turns a deferred G-buffer into a lit, composed image for one camera per render call, leaving the
 * result in SBuffer. render runs a fixed chain: skybox, shadow maps for non-point lights, light
 * accumulation into LBuffer, optional SSAO, an assembly pass into firstAssemblyBuffer for
 * occlusion, ambient, fog and tone mapping, optional screen-space reflections, then a final pass
 * or copy into SBuffer. The lighting helpers pass one draw counter along, so only the first
 * full-screen draw alpha-blends and later ones add. start must run first, and the camera view
 * matrices stored at the top of render feed every lighting helper.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default;

import android.util.Log;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributeArray;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderCache;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.PostProcessing;
import com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default.Skybox.AtmosSkyboxRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default.Skybox.SimpleSkyboxRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.PostRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.SkeletonAttach;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

import com.jme3.math.Vector4f;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glBlendFunc;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glClear;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform1f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform2f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform3f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform4f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniformMatrix4fv;

/**
 * Uses GBuffer, SBuffer, rect, screenW, screenH, camera and sceneRenderer without declaring them,
 * so they come through PostRenderer. An instance keeps its buffers between calls, so the SSAO and
 * SSR buffers are created or freed depending on whether the camera being drawn uses those effects.
 */
public class DefaultPostRenderer extends PostRenderer {

    /**
     * Accumulates every light pass of the frame. It is created once in start at the rectangle size
     * and render percentage, and the assembly pass reads it as u_light. The assembly pass falls
     * back to the black texture when its color attachment is not renderable.
     */
    private FrameBuffer LBuffer;
    /**
     * Created lazily the first time a camera renders with SSAO and deleted as soon as a camera
     * renders without it. Alternating cameras with and without SSAO therefore reallocate it every
     * frame.
     */
    private FrameBuffer SSAOBuffer;
    /**
     * Follows the same create-on-use, delete-when-unused rule as SSAOBuffer, but it also depends
     * on the camera having metallic objects in its statistics. Its color texture feeds the SSR
     * assembly pass.
     */
    private FrameBuffer SSRBuffer;
    /**
     * Loaded once in start. When it is not renderable, the SSAO pass binds the white texture in
     * its place.
     */
    private TextureInstance ssaoNoiseTexture;
    /**
     * All built in start from the scene renderer's post templates. The five direct-light shaders
     * and the sky light shader get their specular conditions set at the top of every render call.
     */
    private PostProcessing ssaoShader, ssrShader, ssrAssemblyShader, assemblyShader, shadowsSunLightShader, noShadowsSunLightShader, noShadowsPointLightShader, noShadowsSpotLightShader, shadowsSpotLightShader, skyLightShader;
    /**
     * Holds the assembled scene before reflections. The SSR and SSR assembly passes bind it as
     * u_scene, and its color is copied into SBuffer when SSR is skipped.
     */
    public FrameBuffer firstAssemblyBuffer;

    /**
     * Uniform arrays addressed per batch slot through present(shader, batch) and get(batch), so
     * each light in a batch writes its own element before the single full-screen draw.
     */
    private final ShaderAttributeArray lightPos = new ShaderAttributeArray("u_lightPosition");
    private final ShaderAttributeArray lightDirection = new ShaderAttributeArray("u_lightDirection");
    private final ShaderAttributeArray lightAngles = new ShaderAttributeArray("u_lightAngles");
    /**
     * Plain uniform that receives the number of filled slots in the batch being drawn, sent as a
     * float.
     */
    private final ShaderAttribute lightsCount = new ShaderAttribute("u_lightsCount");
    private final ShaderAttributeArray lightShadowConfig = new ShaderAttributeArray("u_lightShadowConfig");
    private final ShaderAttributeArray lightShadowDistances = new ShaderAttributeArray("u_lightShadowDistances");
    private final ShaderAttributeArray lightSpace = new ShaderAttributeArray("u_lightSpace");
    private final ShaderAttributeArray shadowMap = new ShaderAttributeArray("u_shadowMap");
    private final ShaderAttributeArray lightColor = new ShaderAttributeArray("u_lightColor");
    private final ShaderAttributeArray lightRadius = new ShaderAttributeArray("u_lightRadius");
    /**
     * Multiplier for light intensity when the world tone map is ACES. Sun, point and spot passes
     * apply the full 10, and the sky light pass applies half of it, 5.
     */
    public static final float ACES_LIGHT_INTESIFIER = 10f;

    /**
     * Scratch objects shared by all light passes and overwritten per light, so each value is
     * uploaded before the next light reuses them.
     */
    private final Vector4f tmpVector4 = new Vector4f();
    /**
     * Set from the camera's view and inverse view arrays at the start of render. Light passes
     * transform positions and directions with camViewM and combine light-space matrices with
     * camIViewM, so they only see the current camera after render has refreshed these.
     */
    private final Matrix4 camViewM = new Matrix4();
    private final Matrix4 camIViewM = new Matrix4();
    private final Matrix4 tmpMat4 = new Matrix4();
    /**
     * Receives a light's light-space matrix combined with camIViewM. It is uploaded as
     * u_lightSpace and overwritten by the next light.
     */
    private final float[] tmpInverseLightSpace = new float[16];

    /**
     * SSAO pass uniforms, each sent only when the SSAO shader declares it. The strength-type
     * values are the camera setting multiplied by the world setting.
     */
    private final ShaderAttribute screenResolution = new ShaderAttribute("u_screenResolution");
    private final ShaderAttribute ssaoBlur = new ShaderAttribute("u_ssaoBlur");
    private final ShaderAttribute ssaoNoise = new ShaderAttribute("u_noise");
    private final ShaderAttribute ssaoStrength = new ShaderAttribute("u_ssaoStrength");
    private final ShaderAttribute ssaoBase = new ShaderAttribute("u_ssaoBase");
    private final ShaderAttribute ssaoArea = new ShaderAttribute("u_ssaoArea");
    private final ShaderAttribute ssaoFalloff = new ShaderAttribute("u_ssaoFalloff");
    private final ShaderAttribute ssaoRadius = new ShaderAttribute("u_ssaoRadius");

    /**
     * SSR tuning uniforms taken directly from the world light settings, except zNear and zFar,
     * which come from the camera.
     */
    private final ShaderAttribute rayStepAttribute = new ShaderAttribute("rayStep");
    private final ShaderAttribute iterationCountAttribute = new ShaderAttribute("iterationCount");
    private final ShaderAttribute distanceBiasAttribute = new ShaderAttribute("distanceBias");
    private final ShaderAttribute sampleCountAttribute = new ShaderAttribute("sampleCount");
    private final ShaderAttribute samplingCoefficientAttribute = new ShaderAttribute("samplingCoefficient");
    private final ShaderAttribute zNearAttribute = new ShaderAttribute("zNear");
    private final ShaderAttribute zFarAttribute = new ShaderAttribute("zFar");
    /**
     * u_ssao is bound by both the assembly and SSR passes, and u_ssr by the SSR assembly pass.
     */
    private final ShaderAttribute ssaoAttribute = new ShaderAttribute("u_ssao");
    private final ShaderAttribute ssrAttribute = new ShaderAttribute("u_ssr");

    /**
     * Assembly pass inputs. ambientLightColor shares the uniform name of the lightColor array, but
     * it is only sent to the assembly shader, as a single vec3.
     */
    private final ShaderAttribute lightAssemblyInput = new ShaderAttribute("u_light");
    private final ShaderAttribute cameraExposure = new ShaderAttribute("u_exposure");
    private final ShaderAttribute ambientColor = new ShaderAttribute("u_ambientColor");
    private final ShaderAttribute ambientLightColor = new ShaderAttribute("u_lightColor");
    private final ShaderAttribute gamma= new ShaderAttribute("u_gamma");

    /**
     * ACES curve parameters, uploaded only when the world tone map is ACES.
     */
    private final ShaderAttribute slope = new ShaderAttribute("Slope");
    private final ShaderAttribute toe = new ShaderAttribute("Toe");
    private final ShaderAttribute shoulder = new ShaderAttribute("Shoulder");
    private final ShaderAttribute blackClip = new ShaderAttribute("BlackClip");
    private final ShaderAttribute whiteClip = new ShaderAttribute("WhiteClip");

    /**
     * The SSR passes bind u_scene to firstAssemblyBuffer's color. The SSR assembly pass binds
     * u_depthIn to the G-buffer depth.
     */
    private final ShaderAttribute sceneAttribute = new ShaderAttribute("u_scene");
    private final ShaderAttribute depthAttribute = new ShaderAttribute("u_depthIn");

    /**
     * At most one of the two skybox renderers draws in a frame, and the one that does not draw
     * receives disabledRepeat.
     */
    private final SimpleSkyboxRenderer simpleSkyboxRenderer = new SimpleSkyboxRenderer();
    private final AtmosSkyboxRenderer atmosSkyboxRenderer = new AtmosSkyboxRenderer();

    /**
     * Atmospheric sky-light uniforms, filled from the world light settings during the sky light
     * pass.
     */
    private final ShaderAttribute wetnessAttribute = new ShaderAttribute("wetness");
    private final ShaderAttribute atmosphereDensityAttribute = new ShaderAttribute("atmosphereDensity");
    private final ShaderAttribute atmosphereDensityFalloffAttribute = new ShaderAttribute("atmosphereDensityFalloff");
    private final ShaderAttribute atmosphereExtentAttribute = new ShaderAttribute("atmosphereExtent");
    private final ShaderAttribute noiseTextureAttribute = new ShaderAttribute("noiseTex");
    private final ShaderAttribute rayLeighAttribute = new ShaderAttribute("Rayleigh");
    private final ShaderAttribute timeAttribute = new ShaderAttribute("time");
    private final ShaderAttribute skyLightIntensityAttribute = new ShaderAttribute("skyLightIntensity");

    /**
     * Condition names set on the assembly pass each frame before prepareRender; the two fog names
     * are also set on the SSR pass.
     */
    private static final String enableFogCondition = "enableFog";
    private static final String fogSQRTCondition = "fogSQRT";
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";

    /**
     * Shadow pass binder that ignores its camera argument and delegates to the binder's
     * bindShadow. It returns the updated texture unit count.
     */
    private static final SceneRenderer.BindListener SHADOW_SIMPLE_BINDER = new SceneRenderer.BindListener() {
        @Override
        public int bind(Material material, ShaderBinder shaderBinder, Shader shader, int SHANDER_TEXTURE_QUANTITY, ShaderAttributes shaderAttributes, Camera camera) {
            return shaderBinder.bindShadow(material, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);
        }
    };

    /**
     * Limits shadow-map drawing of model and skinned model renderers to those with castShadow set.
     */
    private static final SceneRenderer.Filter SHADOW_FILTER = new SceneRenderer.Filter() {
        @Override
        public boolean render(ModelRenderer renderer) {
            return renderer.castShadow;
        }

        @Override
        public boolean render(SkinnedModelRenderer renderer) {
            return renderer.castShadow;
        }
    };

    /**
     * Must run before render. It builds every post-processing shader, creates firstAssemblyBuffer
     * and LBuffer, loads the SSAO noise texture and starts both skybox renderers. render
     * dereferences the assembly, SSAO, SSR and light shaders, and LBuffer, without null checks.
     */
    @Override
    public void start(SceneRenderer sceneRenderer) {
        noShadowsSpotLightShader = PostProcessing.build(sceneRenderer.posTemplates.noShadowsSpotLightning);
        noShadowsPointLightShader = PostProcessing.build(sceneRenderer.posTemplates.noShadowsPointLightning);
        noShadowsSunLightShader = PostProcessing.build(sceneRenderer.posTemplates.noShadowsSunLightning);
        shadowsSunLightShader = PostProcessing.build(sceneRenderer.posTemplates.shadowsSunLightning);
        shadowsSpotLightShader = PostProcessing.build(sceneRenderer.posTemplates.shadowsSpotLightning);
        skyLightShader = PostProcessing.build(sceneRenderer.posTemplates.skyLightning);
        // Both buffers made here use the rectangle size and render percentage, one sample, and
        // true for the last flag. render does not resize them.
        firstAssemblyBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
        assemblyShader = PostProcessing.build(sceneRenderer.posTemplates.assembly);
        LBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
        ssaoShader = PostProcessing.build(sceneRenderer.posTemplates.ssao);
        ssrShader = PostProcessing.build(sceneRenderer.posTemplates.ssr);
        ssrAssemblyShader = PostProcessing.build(sceneRenderer.posTemplates.ssrAssembly);
        ssaoNoiseTexture = FileTexture.loadFile("@@ASSET@@/Engine/DeferredShaders/SSAO/ssaonoise.png");
        // Every callback is forwarded to this renderer, so the simple skybox draws with the same
        // framebuffer binding, matrix upload, G-buffer binding and full-screen quad code as the
        // lighting passes.
        simpleSkyboxRenderer.start(sceneRenderer, new SimpleSkyboxRenderer.Listener() {
            @Override
            public void bind(FrameBuffer buffer) {
                DefaultPostRenderer.this.bind(buffer);
            }

            @Override
            public void unbind(FrameBuffer buffer) {
                DefaultPostRenderer.this.unbind(buffer);
            }

            @Override
            public void bindMatrixes(float[] VMatrix, float[] IVMatrix, float[] PMatrix, float[] IPMatrix, ShaderAttributes shaderAttributes, ShaderCache shaderCache) {
                DefaultPostRenderer.this.bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
            }

            @Override
            public int bindGBufferHasInput(FrameBuffer GBuffer, ShaderAttributes shaderAttributes, int SHANDER_TEXTURE_QUANTITY) {
                return DefaultPostRenderer.this.bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
            }

            @Override
            public void drawFSQ(ShaderAttributes shaderAttributes) {
                DefaultPostRenderer.this.drawFSQ(shaderAttributes);
            }

            @Override
            public VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex) {
                return DefaultPostRenderer.this.bindVertex(shaderAttributes, vertex);
            }

            @Override
            public void unbindVertex(VertexAttach vertexAttach) {
                DefaultPostRenderer.this.unbindVertex(vertexAttach);
            }

            @Override
            public void renderVertex(Vertex vertex) {
                DefaultPostRenderer.this.renderVertex(vertex);
            }

            @Override
            public void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix) {
                DefaultPostRenderer.this.renderVertex(shaderAttributes, vertex, modelMatrix);
            }
        });
        // Forwards the same callbacks as the simple skybox listener, plus a percentage-aware bind,
        // framebuffer creation and fillBuffer.
        atmosSkyboxRenderer.start(sceneRenderer, new AtmosSkyboxRenderer.Listener() {
            @Override
            public void bind(FrameBuffer buffer) {
                DefaultPostRenderer.this.bind(buffer);
            }

            @Override
            public void bind(FrameBuffer buffer, float percentage) {
                DefaultPostRenderer.this.bind(buffer, percentage);
            }

            @Override
            public void unbind(FrameBuffer buffer) {
                DefaultPostRenderer.this.unbind(buffer);
            }

            @Override
            public void bindMatrixes(float[] VMatrix, float[] IVMatrix, float[] PMatrix, float[] IPMatrix, ShaderAttributes shaderAttributes, ShaderCache shaderCache) {
                DefaultPostRenderer.this.bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
            }

            @Override
            public int bindGBufferHasInput(FrameBuffer GBuffer, ShaderAttributes shaderAttributes, int SHANDER_TEXTURE_QUANTITY) {
                return DefaultPostRenderer.this.bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
            }

            @Override
            public void drawFSQ(ShaderAttributes shaderAttributes) {
                DefaultPostRenderer.this.drawFSQ(shaderAttributes);
            }

            @Override
            public VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex) {
                return DefaultPostRenderer.this.bindVertex(shaderAttributes, vertex);
            }

            @Override
            public void unbindVertex(VertexAttach vertexAttach) {
                DefaultPostRenderer.this.unbindVertex(vertexAttach);
            }

            @Override
            public void renderVertex(Vertex vertex) {
                DefaultPostRenderer.this.renderVertex(vertex);
            }

            @Override
            public void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix) {
                DefaultPostRenderer.this.renderVertex(shaderAttributes, vertex, modelMatrix);
            }

            @Override
            public FrameBuffer createFrameBuffer(float renderPercentage, int samples, boolean hdr) {
                // Ignores the requested samples and hdr flag, always passing 1 and true. It scales
                // the screen render percentage by the requested factor and truncates to an int:
                // with a rect percentage of 100 and a factor of 0.333, the buffer gets 33.
                return DefaultPostRenderer.this.createFrameBuffer(rect.w, rect.h, (int)(rect.renderPercentage * renderPercentage), 1, true);
            }

            @Override
            public void fillBuffer(FrameBuffer whichBuffer, TextureInstance skyboxMap) {
                DefaultPostRenderer.this.fillBuffer(whichBuffer, skyboxMap);
            }

        });
    }

    /**
     * The steps run in a required order. View matrices are stored before any light helper runs,
     * and shadow maps are drawn before the light passes that sample them. LBuffer and the SSAO
     * buffer are finished before the assembly pass reads them, and firstAssemblyBuffer before the
     * SSR passes read it.
     */
    @Override
    public void render(SceneRenderer sceneRenderer, Camera camera, final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix, final List<Light> lights, final List<HPOP> hpops, final List<MaterialReference> opaqueObjects, final World world) {

        // Read once so every light pass receives the same planes.
        final float cameraNearPlane = camera.getNearPlane();
        final float cameraFarPlane = camera.getFarPlane();
        // The incoming arrays are column-major. These copies are what the light helpers read, so
        // they must be refreshed before any helper runs.
        camViewM.setCollumMajor(VMatrix);
        camIViewM.setCollumMajor(IVMatrix);
        // Comes from the world parameter. A few later reads call world.getLigthSettings() again,
        // and the ambient colors read Core.worldController.loadedWorld instead.
        LigthSettings ligthSettings = world.getLigthSettings();

        // GGX or BRDF_GGX enables GGX, and BRDF or BRDF_GGX enables BRDF, so BRDF_GGX switches
        // both on and any other value switches both off. A null shader or pass is skipped.
        if(shadowsSunLightShader != null && shadowsSunLightShader.renderPass != null){
            shadowsSunLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            shadowsSunLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if(noShadowsSunLightShader != null && noShadowsSunLightShader.renderPass != null){
            noShadowsSunLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            noShadowsSunLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if(noShadowsPointLightShader != null && noShadowsPointLightShader.renderPass != null){
            noShadowsPointLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            noShadowsPointLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if(noShadowsSpotLightShader != null && noShadowsSpotLightShader.renderPass != null){
            noShadowsSpotLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            noShadowsSpotLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if(shadowsSpotLightShader != null && shadowsSpotLightShader.renderPass != null){
            shadowsSpotLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            shadowsSpotLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        // The sky light shader always runs with both specular options off. They are only set when
        // the sky light is enabled with positive intensity.
        if(ligthSettings.enableSkyLight && ligthSettings.skyLightIntensity > 0f && skyLightShader != null && skyLightShader.renderPass != null){
            skyLightShader.renderPass.setCondition("enableGGX", false);
            skyLightShader.renderPass.setCondition("enableBRDF", false);
        }

        // profile stays null when the profiler is inactive and is still handed to pop. Each
        // section resets it before pushing its own label.
        Profile profile = null;
        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Skybox");
        }

        // A Skybox background with an Atmospheric sky draws through the atmospheric renderer. Any
        // other skybox type, or a SolidColor background, draws through the simple renderer. Every
        // other background type draws neither and disables repeat on both.
        if(camera.getBackgroundType() == Camera.BackgroundType.Skybox){

            if(ligthSettings.skyboxType == LigthSettings.SkyboxType.Atmospheric){
                // Called on every frame that draws the atmospheric sky, before that sky is
                // rendered.
                ligthSettings.unloadTexture();
                atmosSkyboxRenderer.render(sceneRenderer, camera, VMatrix, IVMatrix, PMatrix, IPMatrix, lights, opaqueObjects, GBuffer, world);
                simpleSkyboxRenderer.disabledRepeat();
            } else {
                simpleSkyboxRenderer.render(sceneRenderer, camera, VMatrix, IVMatrix, PMatrix, IPMatrix, lights, opaqueObjects, GBuffer, world);
                atmosSkyboxRenderer.disabledRepeat();
            }

        } else if(camera.getBackgroundType() == Camera.BackgroundType.SolidColor){

            simpleSkyboxRenderer.render(sceneRenderer, camera, VMatrix, IVMatrix, PMatrix, IPMatrix, lights, opaqueObjects, GBuffer, world);
            atmosSkyboxRenderer.disabledRepeat();

        } else {
            simpleSkyboxRenderer.disabledRepeat();
            atmosSkyboxRenderer.disabledRepeat();
        }

        ProfilerV2.pop(profile);

        profile = null;
        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Shadows");
        }

        // Shadow maps are refreshed only for cameras whose filterShadow returns true. Otherwise
        // lights keep whatever map they already hold, and the shadowed light passes still bind it.
        if(camera.filterShadow()) {
            drawLightsShadowMap(lights, hpops, camera, opaqueObjects);
        }

        ProfilerV2.pop(profile);

        profile = null;

        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Lights (" + lights.size() + ")");
        }

        // Bound at the camera's lighting resolution and fully cleared, so each frame's lights
        // accumulate from an empty buffer.
        bind(LBuffer, camera.getLightningResolution());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        // Running count of full-screen light draws, passed into and returned from every helper.
        // Zero means the next draw is the frame's first and uses alpha blending.
        int drawCalls = 0;
        // These flags only decide which light passes run. Each pass re-applies the same filters
        // while it iterates the list.
        boolean hasNoShadowsSunLightning = false;
        boolean hasShadowSunLightning = false;
        boolean hasNoShadowsPointLightning = false;
        boolean hasNoShadowsSpotLightning = false;
        boolean hasShadowsSpotLightning = false;

        // The sky light needs the atmospheric skybox as well as being enabled with positive
        // intensity. It runs before the direct lights, so when it draws it is the alpha-blended
        // first draw.
        if(ligthSettings.enableSkyLight && ligthSettings.skyLightIntensity > 0f && ligthSettings.skyboxType == LigthSettings.SkyboxType.Atmospheric){
            drawCalls = renderShadowsSkyLights(VMatrix, IVMatrix, PMatrix, IPMatrix, lights, drawCalls, cameraNearPlane, cameraFarPlane, ligthSettings);
        }

        // A light is skipped when the camera filters it out, when it is not visible, or when
        // intensity times color alpha is zero or less. For example, intensity 2 with alpha 0 gives
        // 0 and the light is dropped.
        for (int i = 0; i < lights.size(); i++) {
            final Light light = lights.get(i);

            if (!camera.filterLight(light))
                continue;

            if (!camera.isLightVisible(light))
                continue;

            float realIntensity = light.intensity * light.color.getFAlpha();
            if (realIntensity <= 0f)
                continue;

            switch (light.type) {
                // Point lights always go to the no-shadow point pass, whatever their allowShadow
                // flag.
                case Point: {
                    hasNoShadowsPointLightning = true;
                    break;
                }
                case Sun: {
                    if(light.allowShadow) {
                        hasShadowSunLightning = true;
                    } else {
                        hasNoShadowsSunLightning = true;
                    }
                    break;
                }
                case Spot: {
                    if(light.allowShadow) {
                        hasShadowsSpotLightning = true;
                    } else {
                        hasNoShadowsSpotLightning = true;
                    }
                    break;
                }
            }

            // Once all five flags are set, further lights cannot change which passes run, so the
            // scan stops early.
            if(hasShadowSunLightning && hasNoShadowsSunLightning && hasNoShadowsPointLightning && hasShadowsSpotLightning && hasNoShadowsSpotLightning){
                break;
            }
        }

        // The passes run in a fixed order: shadowed sun, unshadowed sun, point, shadowed spot,
        // unshadowed spot. Each returns the updated draw count, so only the frame's very first
        // draw alpha-blends and every later one adds.
        if(hasShadowSunLightning){
            drawCalls = renderShadowsSunLights(VMatrix, IVMatrix, PMatrix, IPMatrix, lights, drawCalls, cameraNearPlane, cameraFarPlane, ligthSettings);
        }

        if(hasNoShadowsSunLightning){
            drawCalls = renderNoShadowsSunLights(VMatrix, IVMatrix, PMatrix, IPMatrix, lights, drawCalls, cameraNearPlane, cameraFarPlane, ligthSettings);
        }

        if(hasNoShadowsPointLightning){
            drawCalls = renderNoShadowsPointLights(VMatrix, IVMatrix, PMatrix, IPMatrix, lights, drawCalls, cameraNearPlane, cameraFarPlane, ligthSettings);
        }

        if(hasShadowsSpotLightning) {
            drawCalls = renderShadowsSpotLights(VMatrix, IVMatrix, PMatrix, IPMatrix, lights, drawCalls, cameraNearPlane, cameraFarPlane, ligthSettings);
        }

        if(hasNoShadowsSpotLightning){
            drawCalls = renderNoShadowsSpotLights(VMatrix, IVMatrix, PMatrix, IPMatrix, lights, drawCalls, cameraNearPlane, cameraFarPlane, ligthSettings);
        }

        // Restores standard alpha blending, since any light pass after the first leaves ONE, ONE
        // blending active.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        unbind(LBuffer);

        SceneRenderer.addDebug(LBuffer);

        ProfilerV2.pop(profile);

        profile = null;

        boolean ssaoThisCamera = false;
        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("SSAO");
        }

        // SSAO runs only when both the camera and the world enable it.
        if(camera.enableSSAO() && ligthSettings.enableSSAO){

            // Created at the rectangle size but bound below at the camera's SSAO resolution.
            if(SSAOBuffer == null){
                SSAOBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
            }

            bind(SSAOBuffer, camera.getSsaoResolution());

            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            PostProcessing postShader = ssaoShader;
            final RenderPass postProcessingPass = postShader.renderPass;

            final ShaderBinder shaderBinder = postShader.shaderBinder;

            // When prepareRender fails, the draw is skipped but the buffer is still unbound and
            // ssaoThisCamera set. The assembly pass may then sample the cleared SSAO buffer.
            if(postProcessingPass.prepareRender()){

                try{

                    // A null binder throws inside the try, so the error is only printed and
                    // endRender still runs.
                    if(shaderBinder != null){

                        Shader shader = postProcessingPass.bindShader();
                        ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                        ShaderCache shaderCache = postProcessingPass.getShaderCache();

                        // Texture unit counter. Each binding helper receives the next free unit
                        // and returns the updated count, so the binding order below is also the
                        // unit order.
                        int SHANDER_TEXTURE_QUANTITY = 0;
                        bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);

                        SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                        // bindPos is given null in place of a material, since a post pass draws no
                        // material.
                        SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                        // Sends the full rectangle size, not the scaled SSAO resolution.
                        if(screenResolution.present(shader)){
                            glUniform2f(screenResolution.get(), rect.w, rect.h);
                        }

                        // The noise texture takes the next unit only if the shader declares
                        // u_noise.
                        if(ssaoNoise.present(shader)){
                            if(TextureInstance.isRenderable(ssaoNoiseTexture)){
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, ssaoNoiseTexture, ssaoNoise.get());
                            } else {
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, ssaoNoise.get());
                            }
                        }

                        // Camera and world factors multiply: a camera strength of 1.5 with a world
                        // strength of 0.8 sends 1.2.
                        if(ssaoStrength.present(shader)){
                            glUniform1f(ssaoStrength.get(), camera.ssaoStrength * ligthSettings.ssaoStrength);
                        }

                        if(ssaoBase.present(shader)){
                            glUniform1f(ssaoBase.get(), camera.ssaoBase * ligthSettings.ssaoBase);
                        }

                        // Area is also divided by 100: a camera area of 50 with a world area of 2
                        // gives 50 × 2 / 100 = 1.0.
                        if(ssaoArea.present(shader)){
                            glUniform1f(ssaoArea.get(), camera.ssaoArea * ligthSettings.ssaoArea / 100f);
                        }

                        if(ssaoFalloff.present(shader)){
                            glUniform1f(ssaoFalloff.get(), camera.ssaoFalloff * ligthSettings.ssaoFalloff);
                        }

                        if(ssaoRadius.present(shader)){
                            glUniform1f(ssaoRadius.get(), camera.ssaoRadius * ligthSettings.ssaoRadius);
                        }

                        // A negative location means the shader lacks the uniform, so the upload is
                        // skipped.
                        if(shaderAttributes.u_near >= 0)
                            glUniform1f(shaderAttributes.u_near, camera.getNearPlane());
                        if(shaderAttributes.u_far >= 0)
                            glUniform1f(shaderAttributes.u_far, camera.getFarPlane());

                        drawFSQ(shaderAttributes);

                    } else {
                        throw new NullPointerException("Shader binder can't be null");
                    }

                } catch (Exception | Error e){
                    // Exceptions and Errors alike are printed and swallowed, so a failing pass
                    // does not stop the rest of the frame.
                    e.printStackTrace();
                }

                postProcessingPass.endRender();

            } else {
                System.out.println("SSAO post shader failed to compile, ignoring render at DefaultPostRenderer");
            }

            unbind(SSAOBuffer);
            ssaoThisCamera = true;
            SceneRenderer.addDebug(SSAOBuffer);
        }

        // Frees the SSAO buffer when this camera did not use it. A later camera with SSAO
        // recreates it.
        if(!ssaoThisCamera && SSAOBuffer != null){
            SSAOBuffer.delete();
            SSAOBuffer = null;
        }

        ProfilerV2.pop(profile);

        profile = null;

        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Build_1");
        }

        // The assembly pass writes firstAssemblyBuffer at the full render size, combining
        // G-buffer, lighting, SSAO, ambient, exposure, gamma, fog and tone mapping.
        bind(firstAssemblyBuffer);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        PostProcessing postShader = assemblyShader;
        final RenderPass postProcessingPass = postShader.renderPass;

        // Fog needs the camera to render fog, fog enabled in the world, and a fog color alpha
        // above zero. The same flag gates the fog uniform upload below.
        boolean enableFog = camera.renderFog() && ligthSettings.enableFog && ligthSettings.fogColor.getFAlpha() > 0f;
        postProcessingPass.setCondition(enableFogCondition, enableFog);
        postProcessingPass.setCondition(fogSQRTCondition, ligthSettings.fogType == LigthSettings.FogType.LinearSqrt);
        // Tone mapping is on only when the camera allows it and the world tone map is not
        // Disabled. The Uncharted2 and ACES conditions follow the world setting alone.
        postProcessingPass.setCondition(enableTonemapCondition, camera.enableTonemap() && ligthSettings.tonemap != LigthSettings.Tonemap.Disabled);
        postProcessingPass.setCondition(enableUncharted2Condition, ligthSettings.tonemap == LigthSettings.Tonemap.Uncharted2);
        postProcessingPass.setCondition(enableACESCondition, ligthSettings.tonemap == LigthSettings.Tonemap.ACES);

        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;
                    bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);

                    SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                    SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                    // Occlusion comes from SSAOBuffer only if SSAO ran for this camera and its
                    // texture is renderable. Otherwise the white texture is bound.
                    if(ssaoAttribute.present(shader)){
                        if(ssaoThisCamera && SSAOBuffer != null && TextureInstance.isRenderable(SSAOBuffer.getColorTexture()))
                            SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, SSAOBuffer.getColorTexture(), ssaoAttribute.get());
                        else
                            SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, ssaoAttribute.get());
                    }

                    // Falls back to the black texture when the light buffer's color is not
                    // renderable.
                    if(lightAssemblyInput.present(shader)){
                        if(TextureInstance.isRenderable(LBuffer.getColorTexture()))
                            SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, LBuffer.getColorTexture(), lightAssemblyInput.get());
                        else
                            SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.blackTexture, lightAssemblyInput.get());
                    }

                    // Blur is sent as a fraction of 100: a camera ssaoBlur of 25 sends 0.25.
                    if(ssaoBlur.present(shader)){
                        glUniform1f(ssaoBlur.get(), camera.ssaoBlur / 100f);
                    }

                    // Under ACES each channel of the ambient color is doubled, so 0.3 becomes 0.6.
                    if(ambientColor.present(shader)){
                        ColorINT color = Core.worldController.loadedWorld.getLigthSettings().ambientColor;
                        float r = color.getFRed();
                        float g = color.getFGreen();
                        float b = color.getFBlue();

                        if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                            r *= 2f;
                            g *= 2f;
                            b *= 2f;
                        }

                        glUniform3f(ambientColor.get(), r, g, b);
                    }

                    if(ambientLightColor.present(shader)){
                        ColorINT color = Core.worldController.loadedWorld.getLigthSettings().lightColor;
                        glUniform3f(ambientLightColor.get(), color.getFRed(), color.getFGreen(), color.getFBlue());
                    }

                    // Sends the product of camera and world exposure, clamped at zero: 1.5 × −1
                    // gives −1.5, which is sent as 0.
                    if(cameraExposure.present(shader)){
                        glUniform1f(cameraExposure.get(), Mathf.clampMin(0f, camera.getExposure() * ligthSettings.getExposure()));
                    }

                    if(gamma.present(shader)){
                        glUniform1f(gamma.get(), camera.getGamma() * ligthSettings.getGamma());
                    }

                    // These uniforms are written only with ACES. Under any other tone map they
                    // keep whatever values that shader program last received.
                    if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){

                        if(slope.present(shader))
                            glUniform1f(slope.get(), ligthSettings.slope);

                        if(toe.present(shader))
                            glUniform1f(toe.get(), ligthSettings.toe);

                        if(shoulder.present(shader))
                            glUniform1f(shoulder.get(), ligthSettings.shoulder);

                        if(blackClip.present(shader))
                            glUniform1f(blackClip.get(), ligthSettings.blackClip);

                        if(whiteClip.present(shader))
                            glUniform1f(whiteClip.get(), ligthSettings.whiteClip);
                    }

                    LigthSettings settings = world.getLigthSettings();
                    // The fog color is sent as RGBA, and the fog lengths as the world's start and
                    // end distances. Either upload is skipped when the shader lacks that uniform.
                    if(enableFog){
                        int u_fogColor = shaderAttributes.u_fogColor;
                        int u_fogLengths = shaderAttributes.u_fogLengths;

                        if(u_fogColor >= 0 || u_fogLengths >= 0){

                            ColorINT fogColorI = settings.fogColor;

                            if(u_fogColor >= 0) glUniform4f(u_fogColor,
                                    fogColorI.getFRed(),
                                    fogColorI.getFGreen(),
                                    fogColorI.getFBlue(),
                                    fogColorI.getFAlpha());

                            float start = settings.getFogStart();
                            float end = settings.getFogEnd();

                            if(u_fogLengths >= 0) glUniform2f(u_fogLengths, start, end);
                        }
                    }

                    if(shaderAttributes.u_near >= 0)
                        glUniform1f(shaderAttributes.u_near, camera.getNearPlane());
                    if(shaderAttributes.u_far >= 0)
                        glUniform1f(shaderAttributes.u_far, camera.getFarPlane());

                    drawFSQ(shaderAttributes);

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("ASSEMBLY post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        unbind(firstAssemblyBuffer);
        SceneRenderer.addDebug(firstAssemblyBuffer);

        ProfilerV2.pop(profile);

        profile = null;
        boolean ssrThisCamera = false;

        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("SSR");
        }

        // SSR needs the camera and world switches, plus at least one metallic object counted by
        // the scene renderer for this camera.
        if(camera.enableSSR() && ligthSettings.enableSSR && sceneRenderer.perCameraStatistics.metallicCount > 0){

            if(SSRBuffer == null){
                SSRBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
            }

            // Created at the rectangle size and bound at the camera's SSR resolution.
            bind(SSRBuffer, camera.getSsrResolution());

            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            PostProcessing ssrPostShader = ssrShader;
            final RenderPass ssrPostProcessingPass = ssrPostShader.renderPass;

            // The SSR conditions come straight from the world settings and are set before
            // prepareRender.
            ssrPostProcessingPass.setCondition("isBinarySearchEnabled", ligthSettings.ssrIsBinarySearchEnabled);
            ssrPostProcessingPass.setCondition("isAdaptiveStepEnabled", ligthSettings.ssrIsAdaptiveStepEnabled);
            ssrPostProcessingPass.setCondition("isExponentialStepEnabled", ligthSettings.ssrIsExponentialStepEnabled);
            ssrPostProcessingPass.setCondition("isSamplingEnabled", ligthSettings.ssrIsSamplingEnabled);
            // Computes the same fog rule as the assembly pass, but reads the settings through
            // world.getLigthSettings().
            boolean enableFogLoc = camera.renderFog() && world.getLigthSettings().enableFog && world.getLigthSettings().fogColor.getFAlpha() > 0f;
            ssrPostProcessingPass.setCondition(enableFogCondition, enableFogLoc);
            ssrPostProcessingPass.setCondition(fogSQRTCondition, world.getLigthSettings().fogType == LigthSettings.FogType.LinearSqrt);
            final ShaderBinder ssrShaderBinder = ssrPostShader.shaderBinder;

            if(ssrPostProcessingPass.prepareRender()){

                try{

                    if(ssrShaderBinder != null){

                        Shader shader = ssrPostProcessingPass.bindShader();
                        ShaderAttributes shaderAttributes = ssrPostProcessingPass.getShaderAttributes();
                        ShaderCache shaderCache = ssrPostProcessingPass.getShaderCache();

                        int SHANDER_TEXTURE_QUANTITY = 0;
                        bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);

                        SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                        SHANDER_TEXTURE_QUANTITY = ssrShaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                        // Binds the assembled scene without the renderability check the SSR
                        // assembly pass applies.
                        if(sceneAttribute.present(shader)){
                            SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, firstAssemblyBuffer.getColorTexture(), sceneAttribute.get());
                        }

                        // Binds the SSAO buffer whenever it exists, otherwise the white texture.
                        if(ssaoAttribute.present(shader)){
                            if(SSAOBuffer != null)
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, SSAOBuffer.getColorTexture(), ssaoAttribute.get());
                            else
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, ssaoAttribute.get());
                        }

                        if(ssaoBlur.present(shader)){
                            glUniform1f(ssaoBlur.get(), camera.ssaoBlur / 1000f);
                        }

                        if(rayStepAttribute.present(shader)){
                            glUniform1f(rayStepAttribute.get(), ligthSettings.ssrRayStep);
                        }

                        // Iteration and sample counts go up as integers, and the other SSR values
                        // as floats.
                        if(iterationCountAttribute.present(shader)){
                            OGLES.glUniform1i(iterationCountAttribute.get(), ligthSettings.ssrIterationCount);
                        }

                        if(distanceBiasAttribute.present(shader)){
                            glUniform1f(distanceBiasAttribute.get(), ligthSettings.ssrDistanceBias);
                        }

                        if(sampleCountAttribute.present(shader)){
                            OGLES.glUniform1i(sampleCountAttribute.get(), ligthSettings.ssrSampleCount);
                        }

                        if(samplingCoefficientAttribute.present(shader)){
                            glUniform1f(samplingCoefficientAttribute.get(), ligthSettings.ssrSamplingCoefficient);
                        }

                        if(zNearAttribute.present(shader)){
                            glUniform1f(zNearAttribute.get(), camera.getNearPlane());
                        }

                        if(zFarAttribute.present(shader)){
                            glUniform1f(zFarAttribute.get(), camera.getFarPlane());
                        }

                        LigthSettings settings = world.getLigthSettings();

                        // Fog uniforms are sent only when this pass's fog condition is on.
                        if(enableFogLoc) {
                            int u_fogColor = shaderAttributes.u_fogColor;
                            int u_fogLengths = shaderAttributes.u_fogLengths;

                            if (u_fogColor >= 0 || u_fogLengths >= 0) {

                                ColorINT fogColorI = settings.fogColor;

                                if (u_fogColor >= 0) glUniform4f(u_fogColor,
                                        fogColorI.getFRed(),
                                        fogColorI.getFGreen(),
                                        fogColorI.getFBlue(),
                                        fogColorI.getFAlpha());

                                float start = settings.getFogStart();
                                float end = settings.getFogEnd();

                                if (u_fogLengths >= 0) glUniform2f(u_fogLengths, start, end);
                            }
                        }

                        drawFSQ(shaderAttributes);

                    } else {
                        throw new NullPointerException("Shader binder can't be null");
                    }

                } catch (Exception | Error e){
                    e.printStackTrace();
                }

                ssrPostProcessingPass.endRender();

            } else {
                System.out.println("SSR post shader failed to compile, ignoring render at DefaultPostRenderer");
            }

            unbind(SSRBuffer);
            ssrThisCamera = true;
            SceneRenderer.addDebug(SSRBuffer);
        }

        if(!ssrThisCamera && SSRBuffer != null){
            SSRBuffer.delete();
            SSRBuffer = null;
        }

        ProfilerV2.pop(profile);

        profile = null;

        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Build_2");
        }

        // When SSR ran, the SSR assembly pass writes SBuffer from SSRBuffer, firstAssemblyBuffer
        // and the G-buffer depth. Otherwise firstAssemblyBuffer's color and the G-buffer depth are
        // copied into SBuffer. Either way SBuffer holds the frame's result.
        if(ssrThisCamera){

            bind(SBuffer);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            PostProcessing ssrAssemblyPostShader = ssrAssemblyShader;
            final RenderPass ssrAssemblyPostProcessingPass = ssrAssemblyPostShader.renderPass;

            final ShaderBinder ssrAssemblyShaderBinder = ssrAssemblyPostShader.shaderBinder;

            if(ssrAssemblyPostProcessingPass.prepareRender()){

                try{

                    if(ssrAssemblyShaderBinder != null){

                        Shader shader = ssrAssemblyPostProcessingPass.bindShader();
                        ShaderAttributes shaderAttributes = ssrAssemblyPostProcessingPass.getShaderAttributes();
                        ShaderCache shaderCache = ssrAssemblyPostProcessingPass.getShaderCache();

                        int SHANDER_TEXTURE_QUANTITY = 0;
                        bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);

                        // No G-buffer inputs are bound here. The pass reads the textures bound
                        // below plus whatever bindPos binds.
                        SHANDER_TEXTURE_QUANTITY = ssrAssemblyShaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                        // Missing inputs in this pass fall back to the empty texture rather than
                        // white or black.
                        if(ssrAttribute.present(shader)){
                            if(SSRBuffer != null && TextureInstance.isRenderable(SSRBuffer.getColorTexture()))
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, SSRBuffer.getColorTexture(), ssrAttribute.get());
                            else
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.emptyTexture, ssrAttribute.get());
                        }

                        if(sceneAttribute.present(shader)){
                            if(TextureInstance.isRenderable(firstAssemblyBuffer.getColorTexture()))
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, firstAssemblyBuffer.getColorTexture(), sceneAttribute.get());
                            else
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.emptyTexture, sceneAttribute.get());
                        }

                        if(depthAttribute.present(shader)){
                            if(TextureInstance.isRenderable(GBuffer.getDepth())){
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, GBuffer.getDepth(), depthAttribute.get());
                            } else {
                                SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.emptyTexture, depthAttribute.get());
                            }
                        }

                        // The location is looked up by name on every draw instead of through a
                        // cached ShaderAttribute. If the uniform is absent the location is −1, and
                        // OpenGL ignores the upload. A camera ssrBlur of 50 sends 0.5.
                        int dest = OGLES.glGetUniformLocation(shader.getProgram(), "u_blurStrength");
                        glUniform1f(dest, camera.ssrBlur / 100f);

                        drawFSQ(shaderAttributes);

                    } else {
                        throw new NullPointerException("Shader binder can't be null");
                    }

                } catch (Exception | Error e){
                    e.printStackTrace();
                }

                ssrAssemblyPostProcessingPass.endRender();

            } else {
                System.out.println("SSR ASSEMBLY post shader failed to compile, ignoring render at DefaultPostRenderer");
            }

            unbind(SBuffer);
            SceneRenderer.addDebug(SBuffer);

        } else {
            cloneBuffer(SBuffer, firstAssemblyBuffer.getColorTexture(), GBuffer.getDepth());
        }

        ProfilerV2.pop(profile);
    }

    /**
     * Renders a depth map for each non-point light that allows shadows, passes the camera filters
     * and has positive intensity. Every opaque material's shadow pass and every shadow-casting
     * HPOP instance is drawn with the light's own matrices and planes. Draws go through the
     * sceneRenderer field, not a parameter.
     */
    private void drawLightsShadowMap(final List<Light> lights, final List<HPOP> hpops, Camera camera, final List<MaterialReference> opaqueObjects){

        for(int l = 0; l < lights.size(); l++) {

            final Light light = lights.get(l);

            // Turning shadows off frees the map right away, before the type and visibility
            // filters, so even invisible lights release it. The light passes then bind the empty
            // texture for that light.
            if(!light.allowShadow){

                if(light.shadowMaping != null){
                    light.shadowMaping.delete();
                    light.shadowMaping = null;
                }

                continue;
            }

            // Point lights never get a shadow map.
            if(light.type == Light.Type.Point)
                continue;

            if(!camera.filterLight(light))
                continue;

            if(!camera.isLightVisible(light))
                continue;

            // Uses the same intensity test as render. A light with color alpha 0 is skipped, and
            // any map it already has is left untouched.
            float realIntensity = light.intensity * light.color.getFAlpha();
            if (realIntensity <= 0f)
                continue;

            // A new map is square at the light's shadow resolution and 100 percent. It is cleared
            // once with a clear color of zero, which stays the GL clear color afterwards. unbind
            // restores the screen size.
            if(light.shadowMaping == null){

                light.shadowMaping = new FrameBuffer(light.getShadowResolution(), light.getShadowResolution(), 100, 1, null, true, true);

                light.shadowMaping.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
                OGLES.glClearColor(0f, 0f, 0f, 0f);
                glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
                light.shadowMaping.isClear = true;
                light.shadowMaping.unbind(screenW, screenH);
            }

            // On every frame the map is rebound and fully cleared before drawing.
            light.shadowMaping.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            // Must run before the matrix getters below, so they return matrices fitted to this
            // camera.
            light.calculateShadowViewMatrixForCamera(camera);
            final float[] VMatrix = light.getViewMatrix();
            final float[] IVMatrix = light.getInverseViewMatrix();
            final float[] PMatrix = light.getFrustumMatrix();
            final float[] IPMatrix = light.getInverseFrustumMatrix();
            final Vector3 cameraPosition = camera.getRenderCameraPosition();

            for(int i = 0; i < opaqueObjects.size(); i++) {

                final MaterialReference materialInstance = opaqueObjects.get(i);

                if(materialInstance == null)
                    continue;

                // A null MaterialReference or a null material is skipped silently.
                final Material material = materialInstance.get();

                if (material == null)
                    continue;

                DeferredMaterialShader matShader = material.deferredMaterialShader;

                // This throw and the missing-pass throw below sit outside the try. They leave the
                // render call instead of being printed.
                if (matShader == null) {
                    throw new NullPointerException("The matShader can't be null!");
                }

                // A material whose shader has no shadow pass casts no shadow.
                if(!matShader.shadowPresent())
                    continue;

                RenderPass postProcessingPass = matShader.shadowsPass;

                if(postProcessingPass == null){
                    throw new RuntimeException("The material shader doesn't explicit declare shadow render pass");
                }

                if (postProcessingPass.prepareRender()) {

                    try {

                        final Shader shader = postProcessingPass.bindShader();
                        final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                        final ShaderCache shaderCache = postProcessingPass.getShaderCache();
                        final boolean materialAttributesSetted = false;
                        final ShaderBinder shaderBinder = matShader.getShaderBinder();

                        if(shaderBinder != null){
                            // Passes the light index l and the light's near and far planes.
                            // SHADOW_FILTER limits drawing to renderers with castShadow set, and
                            // SHADOW_SIMPLE_BINDER binds the shadow inputs.
                            sceneRenderer.renderMaterialObjects(material, camera, cameraPosition, VMatrix, IVMatrix, PMatrix, IPMatrix, shader, shaderAttributes, shaderBinder, shaderCache, materialAttributesSetted, l, light.getNearPlane(), light.getFarPlane(), SHADOW_SIMPLE_BINDER, SHADOW_FILTER);
                        } else {
                            throw new NullPointerException("Shader binder can't be null");
                        }

                    } catch (Exception | Error e){
                        e.printStackTrace();
                    }

                    postProcessingPass.endRender();

                } else {
                    // Logged through Android's Log at error level, then the next material is
                    // tried.
                    Log.e("DefaultRenderer", "Material shader failed to compile, ignoring render at light shadow map");
                }
            }

            // Each HPOP group shares one mesh and material. Vertex attributes are attached once
            // per group, and every instance is drawn with its own matrix.
            for(int v = 0; v < hpops.size(); v++){

                final HPOP hpop = hpops.get(v);

                // A group is skipped if it does not cast shadows, has no instances, has no mesh
                // renderer, is filtered out by the camera, or lacks a material or vertex data.
                if(!hpop.castShadow)
                    continue;

                if(hpop.getHpos().isEmpty())
                    continue;

                if(hpop.getMeshRenderer() == null)
                    continue;

                if(!camera.filterHPOP(hpop))
                    continue;

                final Material material = hpop.getMeshRenderer().material;
                final Vertex vertex = hpop.getMeshRenderer().getVertex();

                if(material == null || vertex == null)
                    continue;

                DeferredMaterialShader matShader = material.deferredMaterialShader;

                if (matShader == null) {
                    throw new NullPointerException("The matShader can't be null!");
                }

                if(!matShader.shadowPresent())
                    continue;

                RenderPass postProcessingPass = matShader.shadowsPass;

                if (postProcessingPass.prepareRender()) {

                    try {

                        Shader shader = postProcessingPass.bindShader();
                        ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                        ShaderCache shaderCache = postProcessingPass.getShaderCache();

                        final ShaderBinder shaderBinder = matShader.getShaderBinder();
                        final VertexAttach vAtach;
                        final SkeletonAttach sAtach;

                        if(shaderBinder != null){
                            vAtach = sceneRenderer.attachVertexAttributes(vertex, shaderAttributes);
                            // Empty skeleton attributes are attached alongside the vertex
                            // attributes. Both are detached after the instance loop.
                            sAtach = sceneRenderer.attachEmptySkeletonAttributes(shaderAttributes);
                        } else {
                            throw new NullPointerException("Shader binder can't be null");
                        }

                        // The light's matrices and near and far planes take the camera's place.
                        // The returned count is the texture unit the shadow binder starts from.
                        int SHANDER_TEXTURE_QUANTITY = sceneRenderer.setAttributes(VMatrix, IVMatrix, PMatrix, IPMatrix,
                                cameraPosition, shader, material,
                                shaderAttributes, shaderCache,
                                light.getNearPlane(), light.getFarPlane(), 0, 0);

                        SHADOW_SIMPLE_BINDER.bind(material, shaderBinder, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes, camera);

                        // The cull threshold is squared. With enableMaxRenderDistance on and a
                        // maxRenderDistance of 30 it is 900; otherwise the camera render distance
                        // is squared, so 100 gives 10000.
                        final float hpopMaxDistance = hpop.maxRenderDistance*hpop.maxRenderDistance;

                        final Vector3 gPos = light.getGlobalPosition();
                        final float cameraDistance;
                        if(hpop.enableMaxRenderDistance){
                            cameraDistance = hpopMaxDistance;
                        } else {
                            cameraDistance = camera.getRenderDistance()*camera.getRenderDistance();
                        }

                        for (int h = 0; h < hpop.getHpos().size(); h++) {
                            // Counts every instance examined. tempRenderedPooledObjectCount below
                            // counts only the instances drawn.
                            Engine.tempPooledObjectCount++;

                            // Entries are read through getHposNonCheck and cast. A null entry is
                            // counted but not drawn.
                            final HPO hpo = (HPO) hpop.getHposNonCheck().get(h);

                            if (hpo == null)
                                continue;

                            final float[] matrix = hpo.getMatrix();

                            // Measured from the light's global position, not the camera, and
                            // compared against the squared threshold.
                            final float distancePosition = hpo.getPosition().sqrtDistance(gPos);
                            if (distancePosition > cameraDistance) {
                                continue;
                            }

                            // Culls instances outside the light's view, using the mesh and the
                            // instance matrix.
                            if(!light.isVisible(vertex, matrix))
                                continue;

                            Engine.tempRenderedPooledObjectCount++;

                            renderVertex(shaderAttributes, vertex, matrix);
                        }

                        if (vAtach != null) {
                            sceneRenderer.dettachVertexAttributes(vAtach);
                        }

                        if (sAtach != null) {
                            sceneRenderer.dettachSkeletonAttributes(sAtach);
                        }

                    } catch (Exception | Error e){
                        e.printStackTrace();
                    }

                    postProcessingPass.endRender();

                } else {
                    System.out.println("Material shader failed to compile to HPOP, ignoring render at shadow map pass");
                }
            }

            // unbind restores the screen width and height after drawing at shadow resolution.
            light.shadowMaping.unbind(screenW, screenH);
            SceneRenderer.addDebug(light.shadowMaping);
        }
    }

    /**
     * Draws at most one full-screen sky light, using the first sun light that is visible, has
     * positive intensity and allows shadows. If none qualifies, nothing is drawn and drawCalls
     * comes back unchanged.
     */
    private int renderShadowsSkyLights(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix,
                                       final List<Light> lights, int drawCalls, final float cameraNearPlane, final float cameraFarPlane, final LigthSettings ligthSettings){

        PostProcessing postShader = skyLightShader;
        final RenderPass postProcessingPass = postShader.renderPass;
        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;
                    // Matrices, G-buffer inputs and position inputs are bound once, before the
                    // loop.
                    SHANDER_TEXTURE_QUANTITY = bindLightAttributes(SHANDER_TEXTURE_QUANTITY, VMatrix, IVMatrix, PMatrix, IPMatrix, shaderBinder, shader, shaderAttributes, shaderCache);
                    int bindedTexturesOnPass = 0;

                    for(int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        if (light.type != Light.Type.Sun)
                            continue;

                        // Visibility is checked against the camera field rather than render's
                        // camera parameter. The result depends on that field referring to the
                        // camera being drawn.
                        if (!camera.filterLight(light) || !camera.isLightVisible(light))
                            continue;

                        float realIntensity = light.intensity * light.color.getFAlpha();
                        if (realIntensity <= 0f)
                            continue;

                        if (!light.allowShadow)
                            continue;

                        tmpMat4.setCollumMajorQuick(light.getLightSpaceMatrix());
                        tmpMat4.multDirectAndQuickCollumMajorOut(camIViewM, tmpInverseLightSpace);

                        // Uses the non-array u_lightPosition. xyz is the negated world-space
                        // forward of the light's transform, with no view transform, and w is 1. A
                        // forward of (0, −1, 0) sends (0, 1, 0, 1).
                        if (lightPos.presentNoArray(shader)) {
                            light.gameObject.transform.forward(tmpVector4);
                            glUniform4f(lightPos.getNoArray(), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1f);
                        }

                        if (shaderAttributes.u_near >= 0)
                            glUniform1f(shaderAttributes.u_near, cameraNearPlane);
                        if (shaderAttributes.u_far >= 0)
                            glUniform1f(shaderAttributes.u_far, cameraFarPlane);

                        if(rayLeighAttribute.present(shader)){
                            ColorINT Rayleigh = ligthSettings.rayLeigh;
                            glUniform4f(rayLeighAttribute.get(), Rayleigh.getFRed(), Rayleigh.getFGreen(), Rayleigh.getFBlue(), Rayleigh.getFAlpha());
                        }

                        if(wetnessAttribute.present(shader)){
                            glUniform1f(wetnessAttribute.get(), ligthSettings.wetness);
                        }

                        if(atmosphereDensityAttribute.present(shader)){
                            glUniform1f(atmosphereDensityAttribute.get(), ligthSettings.atmosphereDensity);
                        }

                        if(atmosphereDensityFalloffAttribute.present(shader)){
                            glUniform1f(atmosphereDensityFalloffAttribute.get(), ligthSettings.atmosphereDensityFalloff);
                        }

                        if(atmosphereExtentAttribute.present(shader)){
                            glUniform1f(atmosphereExtentAttribute.get(), ligthSettings.atmosphereExtent);
                        }

                        // Clamped at zero and, under ACES, multiplied by 10 / 2 = 5, so an
                        // intensity of 0.8 becomes 4.0.
                        if(skyLightIntensityAttribute.present(shader)){
                            float intensity = Mathf.clampMin(0f, ligthSettings.skyLightIntensity);

                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intensity *= ACES_LIGHT_INTESIFIER / 2;
                            }

                            glUniform1f(skyLightIntensityAttribute.get(), intensity);
                        }

                        // The atmospheric skybox renderer binds its own inputs, starting from the
                        // current texture unit.
                        atmosSkyboxRenderer.bindAttributes(shader, SHANDER_TEXTURE_QUANTITY);

                        // Only depth is cleared, so earlier contributions in LBuffer's color stay.
                        glClear(GL_DEPTH_BUFFER_BIT);

                        // The frame's first draw alpha-blends onto the cleared buffer. Later draws
                        // use ONE, ONE, so light adds to light.
                        if(drawCalls > 0)
                            glBlendFunc(GL_ONE, GL_ONE);
                        else
                            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

                        drawFSQ(shaderAttributes);
                        drawCalls++;

                        //RESET
                        SHANDER_TEXTURE_QUANTITY -= bindedTexturesOnPass;

                        // Only the first shadowed sun light drives the sky lighting
                        break;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("Shadows Sky Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        return drawCalls;
    }

    /**
     * Draws shadowed sun lights in batches of up to four per full-screen draw. Each light fills
     * one array slot with its view-space direction, color, shadow map, bias, distances and
     * light-space matrix. A full batch is drawn at once and leftovers in one final draw, so six
     * lights give one draw with slots 0–3 and one with slots 0–1.
     */
    private int renderShadowsSunLights(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix,
                                       final List<Light> lights, int drawCalls, final float cameraNearPlane, final float cameraFarPlane, final LigthSettings ligthSettings){

        PostProcessing postShader = shadowsSunLightShader;
        final RenderPass postProcessingPass = postShader.renderPass;
        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    // Shared inputs are bound once per pass and keep their units. The shadow-map
                    // units after them are reused by each batch.
                    int SHANDER_TEXTURE_QUANTITY = 0;
                    bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
                    SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                    SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                    // batch is the next free slot. bindedTexturesOnPass counts the shadow-map
                    // units taken by the current batch.
                    int batch = 0;
                    int bindedTexturesOnPass = 0;

                    for(int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        if (light.type != Light.Type.Sun)
                            continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light))
                            continue;

                        float realIntensity = light.intensity * light.color.getFAlpha();
                        if (realIntensity <= 0f)
                            continue;

                        if (light.allowShadow) {

                            // The direction is rotated into view space with multNormalQuick, which
                            // skips translation, then normalized and negated. The shader gets the
                            // vector pointing toward the light, with w 1.
                            if(lightPos.present(shader, batch)){
                                light.getLightDirection().fillOut(tmpVector4);
                                tmpVector4.w = 1f;
                                camViewM.multNormalQuick(tmpVector4, tmpVector4);
                                tmpVector4.normalizeLocal();
                                glUniform4f(lightPos.get(batch), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1f);
                            }

                            // Alpha carries the intensity: a color alpha of 0.5 with intensity 2
                            // sends 1.0, or 10.0 under ACES.
                            if(lightColor.present(shader, batch)) {
                                float intesity = light.intensity;
                                if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                    intesity *= ACES_LIGHT_INTESIFIER;
                                }
                                glUniform4f(lightColor.get(batch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), light.color.getFAlpha()*intesity);
                            }

                            // Each slot takes its own texture unit. A missing or unrenderable map
                            // is replaced by the empty texture, so units and slots still line up.
                            if(shadowMap.present(shader, batch)){
                                if(light.shadowMaping != null && TextureInstance.isRenderable(light.shadowMaping.getDepth())){
                                    SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, light.shadowMaping.getDepth(), shadowMap.get(batch));
                                    SHANDER_TEXTURE_QUANTITY++;
                                    bindedTexturesOnPass++;
                                } else {
                                    SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.emptyTexture, shadowMap.get(batch));
                                    SHANDER_TEXTURE_QUANTITY++;
                                    bindedTexturesOnPass++;
                                }
                            }

                            // Min and max bias are clamped at zero, so −0.01 becomes 0. Shadow
                            // strength is sent unchanged.
                            if(lightShadowConfig.present(shader, batch)){
                                glUniform3f(lightShadowConfig.get(batch), Mathf.clampMin(0f, light.getMinBias()), Mathf.clampMin(0f, light.getMaxBias()), light.getShadowStrength());
                            }

                            if(lightShadowDistances.present(shader, batch)){
                                glUniform2f(lightShadowDistances.get(batch), light.getShadowVisibleDistance(), light.getShadowDistance());
                            }

                            // The light-space matrix is combined with the camera's inverse view
                            // before upload.
                            if(lightSpace.present(shader, batch)){
                                tmpMat4.setCollumMajorQuick(light.getLightSpaceMatrix());
                                tmpMat4.multDirectAndQuickCollumMajorOut(camIViewM, tmpInverseLightSpace);
                                glUniformMatrix4fv(lightSpace.get(batch), 1, false, tmpInverseLightSpace, 0);
                            }

                            if (shaderAttributes.u_near >= 0)
                                glUniform1f(shaderAttributes.u_near, cameraNearPlane);
                            if (shaderAttributes.u_far >= 0)
                                glUniform1f(shaderAttributes.u_far, cameraFarPlane);

                            batch++;

                            // The full-batch limit is fixed at 4 here rather than read from
                            // GPUPlatform.
                            if(batch >= 4){
                                //RENDER FULL BATCH
                                if(lightsCount.present(shader)){
                                    // Sent as a float even though it counts slots.
                                    glUniform1f(lightsCount.get(), batch);
                                }

                                glClear(GL_DEPTH_BUFFER_BIT);

                                if(drawCalls > 0)
                                    glBlendFunc(GL_ONE, GL_ONE);
                                else
                                    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

                                drawFSQ(shaderAttributes);
                                drawCalls++;

                                //RESET
                                SHANDER_TEXTURE_QUANTITY -= bindedTexturesOnPass;
                                // After the unit count is reduced above, the next batch's maps
                                // reuse the same units. With shared inputs on units 0–4, every
                                // batch binds its maps to units 5–8.
                                batch = 0;
                                bindedTexturesOnPass = 0;
                            }
                        }
                    }

                    //RENDER CARRIED BATCH
                    if(batch > 0){

                        // A partial batch is drawn here. u_lightsCount tells the shader how many
                        // slots are filled, since slots past it still hold values from the
                        // previous batch.
                        if(lightsCount.present(shader)){
                            glUniform1f(lightsCount.get(), batch);
                        }

                        glClear(GL_DEPTH_BUFFER_BIT);

                        if(drawCalls > 0)
                            glBlendFunc(GL_ONE, GL_ONE);
                        else
                            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

                        drawFSQ(shaderAttributes);
                        drawCalls++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                // An exception mid-batch skips the remaining lights, and endRender still runs.
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("Shadows Sun Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        return drawCalls;
    }

    /**
     * Uses the same batching as the shadowed sun pass, without shadow uniforms, and takes its
     * batch limit from GPUPlatform.getMaxNoShadowsSunLightsDeffered. If that limit were 3, five
     * lights would draw 3 then 2.
     */
    private int renderNoShadowsSunLights(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix,
                                         final List<Light> lights, int drawCalls, final float cameraNearPlane, final float cameraFarPlane, final LigthSettings ligthSettings){

        PostProcessing postShader = noShadowsSunLightShader;
        final RenderPass postProcessingPass = postShader.renderPass;
        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;
                    bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
                    SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                    SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                    int batch = 0;
                    int bindedTexturesOnPass = 0;

                    for(int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        if (light.type != Light.Type.Sun)
                            continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light))
                            continue;

                        float realIntensity = light.intensity * light.color.getFAlpha();
                        if (realIntensity <= 0f)
                            continue;

                        // Only sun lights with allowShadow off are handled here.
                        if (!light.allowShadow) {

                            if(lightPos.present(shader, batch)){
                                light.getLightDirection().fillOut(tmpVector4);
                                tmpVector4.w = 1f;
                                camViewM.multNormalQuick(tmpVector4, tmpVector4);
                                tmpVector4.normalizeLocal();
                                glUniform4f(lightPos.get(batch), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1f);
                            }

                            if(lightColor.present(shader, batch)) {
                                float intesity = light.intensity;
                                if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                    intesity *= ACES_LIGHT_INTESIFIER;
                                }
                                glUniform4f(lightColor.get(batch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), light.color.getFAlpha()*intesity);
                            }

                            if (shaderAttributes.u_near >= 0)
                                glUniform1f(shaderAttributes.u_near, cameraNearPlane);
                            if (shaderAttributes.u_far >= 0)
                                glUniform1f(shaderAttributes.u_far, cameraFarPlane);

                            batch++;

                            // The limit is read on each light. A batch is drawn as soon as the
                            // filled slot count reaches it.
                            if(batch >= GPUPlatform.getMaxNoShadowsSunLightsDeffered()){
                                //RENDER FULL BATCH
                                if(lightsCount.present(shader)){
                                    glUniform1f(lightsCount.get(), batch);
                                }

                                glClear(GL_DEPTH_BUFFER_BIT);

                                if(drawCalls > 0)
                                    glBlendFunc(GL_ONE, GL_ONE);
                                else
                                    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

                                drawFSQ(shaderAttributes);
                                drawCalls++;

                                //RESET
                                SHANDER_TEXTURE_QUANTITY -= bindedTexturesOnPass;
                                batch = 0;
                                bindedTexturesOnPass = 0;
                            }
                        }
                    }

                    //RENDER CARRIED BATCH
                    if(batch > 0){

                        if(lightsCount.present(shader)){
                            glUniform1f(lightsCount.get(), batch);
                        }

                        glClear(GL_DEPTH_BUFFER_BIT);

                        if(drawCalls > 0)
                            glBlendFunc(GL_ONE, GL_ONE);
                        else
                            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

                        drawFSQ(shaderAttributes);
                        drawCalls++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("Sun Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        return drawCalls;
    }

    /**
     * Batches every visible point light regardless of allowShadow, up to
     * GPUPlatform.getMaxNoShadowsPointLightsDeffered slots per draw. Each slot gets a view-space
     * position, a color and a radius.
     */
    private int renderNoShadowsPointLights(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix,
                                           final List<Light> lights, int drawCalls, final float cameraNearPlane, final float cameraFarPlane, final LigthSettings ligthSettings){

        PostProcessing postShader = noShadowsPointLightShader;
        final RenderPass postProcessingPass = postShader.renderPass;
        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;
                    bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
                    SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                    SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                    int batch = 0;
                    int bindedTexturesOnPass = 0;

                    for(int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        if (light.type != Light.Type.Point)
                            continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light))
                            continue;

                        float realIntensity = light.intensity * light.color.getFAlpha();
                        if (realIntensity <= 0f)
                            continue;

                        // The position goes through the full view transform, translation included,
                        // and keeps w. A world position with w 1 becomes the light's position
                        // relative to the camera.
                        if(lightPos.present(shader, batch)){
                            light.getGlobalPosition().fillOut(tmpVector4);
                            tmpVector4.w = 1f;
                            camViewM.multQuick(tmpVector4, tmpVector4);
                            glUniform4f(lightPos.get(batch), tmpVector4.x, tmpVector4.y, tmpVector4.z, tmpVector4.w);
                        }

                        if(lightColor.present(shader, batch)) {
                            float intesity = light.intensity;
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intesity *= ACES_LIGHT_INTESIFIER;
                            }
                            glUniform4f(lightColor.get(batch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), light.color.getFAlpha()*intesity);
                        }

                        // The radius is half the diameter, so a diameter of 10 sends 5.
                        if(lightRadius.present(shader, batch)) {
                            glUniform1f(lightRadius.get(batch), light.getDiameter() / 2f);
                        }

                        if (shaderAttributes.u_near >= 0)
                            glUniform1f(shaderAttributes.u_near, cameraNearPlane);
                        if (shaderAttributes.u_far >= 0)
                            glUniform1f(shaderAttributes.u_far, cameraFarPlane);

                        batch++;

                        if(batch >= GPUPlatform.getMaxNoShadowsPointLightsDeffered()){
                            //RENDER FULL BATCH
                            if(lightsCount.present(shader)){
                                glUniform1f(lightsCount.get(), batch);
                            }

                            glClear(GL_DEPTH_BUFFER_BIT);

                            // Uses the same first-draw rule as every pass: alpha blending when
                            // drawCalls is zero, additive afterwards.
                            if(drawCalls > 0) {
                                glBlendFunc(GL_ONE, GL_ONE);
                            } else {
                                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                            }

                            drawFSQ(shaderAttributes);
                            drawCalls++;

                            //RESET
                            SHANDER_TEXTURE_QUANTITY -= bindedTexturesOnPass;
                            batch = 0;
                            bindedTexturesOnPass = 0;
                        }
                    }

                    //RENDER CARRIED BATCH
                    if(batch > 0){

                        if(lightsCount.present(shader)){
                            glUniform1f(lightsCount.get(), batch);
                        }

                        glClear(GL_DEPTH_BUFFER_BIT);

                        if(drawCalls > 0) {
                            glBlendFunc(GL_ONE, GL_ONE);
                        } else {
                            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(shaderAttributes);
                        drawCalls++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("Point Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        return drawCalls;
    }

    /**
     * Batches spot lights with allowShadow off. Each slot gets a view-space position and
     * direction, angle data, color and radius. The batch limit comes from
     * GPUPlatform.getMaxNoShadowsPointLightsDeffered.
     */
    private int renderNoShadowsSpotLights(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix,
                                          final List<Light> lights, int drawCalls, final float cameraNearPlane, final float cameraFarPlane, final LigthSettings ligthSettings){

        PostProcessing postShader = noShadowsSpotLightShader;
        final RenderPass postProcessingPass = postShader.renderPass;
        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;
                    bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
                    SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                    SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                    int batch = 0;
                    int bindedTexturesOnPass = 0;

                    for(int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        if (light.type != Light.Type.Spot)
                            continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light))
                            continue;

                        float realIntensity = light.intensity * light.color.getFAlpha();
                        if (realIntensity <= 0f)
                            continue;

                        if (!light.allowShadow) {

                            if(lightPos.present(shader, batch)){
                                light.getGlobalPosition().fillOut(tmpVector4);
                                tmpVector4.w = 1f;
                                camViewM.multQuick(tmpVector4, tmpVector4);
                                glUniform4f(lightPos.get(batch), tmpVector4.x, tmpVector4.y, tmpVector4.z, tmpVector4.w);
                            }

                            // The direction is rotated without translation and normalized but not
                            // negated, unlike the sun passes.
                            if(lightDirection.present(shader, batch)){
                                light.getLightDirection().fillOut(tmpVector4);
                                tmpVector4.w = 1f;
                                camViewM.multNormalQuick(tmpVector4, tmpVector4);
                                tmpVector4.normalizeLocal();
                                glUniform3f(lightDirection.get(batch), tmpVector4.x, tmpVector4.y, tmpVector4.z);
                            }

                            // Packs the light's distance and its min and max angles, as
                            // dot-product values, into one vec3.
                            if(lightAngles.present(shader, batch)){
                                glUniform3f(lightAngles.get(batch), light.getDistance(), light.getMinAngleInDotScalar(), light.getMaxAngleInDotScalar());
                            }

                            if(lightColor.present(shader, batch)) {
                                float intesity = light.intensity;
                                if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                    intesity *= ACES_LIGHT_INTESIFIER;
                                }
                                glUniform4f(lightColor.get(batch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), light.color.getFAlpha()*intesity);
                            }

                            if(lightRadius.present(shader, batch)){
                                glUniform1f(lightRadius.get(batch), light.getDiameter()/2f);
                            }

                            if (shaderAttributes.u_near >= 0)
                                glUniform1f(shaderAttributes.u_near, cameraNearPlane);
                            if (shaderAttributes.u_far >= 0)
                                glUniform1f(shaderAttributes.u_far, cameraFarPlane);

                            batch++;

                            if(batch >= GPUPlatform.getMaxNoShadowsPointLightsDeffered()){
                                //RENDER FULL BATCH
                                if(lightsCount.present(shader)){
                                    glUniform1f(lightsCount.get(), batch);
                                }

                                glClear(GL_DEPTH_BUFFER_BIT);

                                if(drawCalls > 0) {
                                    glBlendFunc(GL_ONE, GL_ONE);
                                } else {
                                    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                                }

                                drawFSQ(shaderAttributes);
                                drawCalls++;

                                //RESET
                                SHANDER_TEXTURE_QUANTITY -= bindedTexturesOnPass;
                                batch = 0;
                                bindedTexturesOnPass = 0;
                            }
                        }
                    }

                    //RENDER CARRIED BATCH
                    if(batch > 0){

                        if(lightsCount.present(shader)){
                            glUniform1f(lightsCount.get(), batch);
                        }

                        glClear(GL_DEPTH_BUFFER_BIT);

                        if(drawCalls > 0) {
                            glBlendFunc(GL_ONE, GL_ONE);
                        } else {
                            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(shaderAttributes);
                        drawCalls++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("Spot Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        return drawCalls;
    }

    /**
     * Batches shadowed spot lights four per draw, adding the light-space matrix, shadow map, bias
     * and distances to the spot uniforms. If a slot's position or shadow-map uniform is missing, a
     * message is printed and the rest of the slot is still filled.
     */
    private int renderShadowsSpotLights(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix,
                                        final List<Light> lights, int drawCalls, final float cameraNearPlane, final float cameraFarPlane, final LigthSettings ligthSettings){

        PostProcessing postShader = shadowsSpotLightShader;
        final RenderPass postProcessingPass = postShader.renderPass;
        final ShaderBinder shaderBinder = postShader.shaderBinder;

        if(postProcessingPass.prepareRender()){

            try{

                if(shaderBinder != null){

                    Shader shader = postProcessingPass.bindShader();
                    final ShaderAttributes shaderAttributes = postProcessingPass.getShaderAttributes();
                    ShaderCache shaderCache = postProcessingPass.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;
                    bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);
                    SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
                    SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                    int batch = 0;
                    int bindedTexturesOnPass = 0;

                    for(int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        if (light.type != Light.Type.Spot)
                            continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light))
                            continue;

                        float realIntensity = light.intensity * light.color.getFAlpha();
                        if (realIntensity <= 0f)
                            continue;

                        if (light.allowShadow) {

                            // Computed before the presence checks, so the combined matrix is ready
                            // when lightSpace is uploaded below.
                            tmpMat4.setCollumMajorQuick(light.getLightSpaceMatrix());
                            tmpMat4.multDirectAndQuickCollumMajorOut(camIViewM, tmpInverseLightSpace);

                            if(lightPos.present(shader, batch)){
                                light.getGlobalPosition().fillOut(tmpVector4);
                                tmpVector4.w = 1f;
                                camViewM.multQuick(tmpVector4, tmpVector4);
                                glUniform4f(lightPos.get(batch), tmpVector4.x, tmpVector4.y, tmpVector4.z, tmpVector4.w);
                            } else {
                                // Prints the location that get returned for this slot.
                                System.out.println("Failed to attach light pos attribute loc: " + lightPos.get(batch));
                            }

                            if(lightDirection.present(shader, batch)){
                                light.getLightDirection().fillOut(tmpVector4);
                                tmpVector4.w = 1f;
                                camViewM.multNormalQuick(tmpVector4, tmpVector4);
                                tmpVector4.normalizeLocal();
                                glUniform3f(lightDirection.get(batch), tmpVector4.x, tmpVector4.y, tmpVector4.z);
                            }

                            if(lightAngles.present(shader, batch)){
                                glUniform3f(lightAngles.get(batch), light.getDistance(), light.getMinAngleInDotScalar(), light.getMaxAngleInDotScalar());
                            }

                            if(lightColor.present(shader, batch)) {
                                float intesity = light.intensity;
                                if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                    intesity *= ACES_LIGHT_INTESIFIER;
                                }
                                glUniform4f(lightColor.get(batch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), light.color.getFAlpha()*intesity);
                            }

                            if(lightRadius.present(shader, batch)){
                                glUniform1f(lightRadius.get(batch), light.getDiameter()/2f);
                            }

                            if (shaderAttributes.u_near >= 0)
                                glUniform1f(shaderAttributes.u_near, cameraNearPlane);
                            if (shaderAttributes.u_far >= 0)
                                glUniform1f(shaderAttributes.u_far, cameraFarPlane);

                            if(lightSpace.present(shader, batch)){
                                glUniformMatrix4fv(lightSpace.get(batch), 1, false, tmpInverseLightSpace, 0);
                            }

                            if(shadowMap.present(shader, batch)){
                                if(light.shadowMaping != null && TextureInstance.isRenderable(light.shadowMaping.getDepth())){
                                    SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, light.shadowMaping.getDepth(), shadowMap.get(batch));
                                    SHANDER_TEXTURE_QUANTITY++;
                                    bindedTexturesOnPass++;
                                } else {
                                    SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.emptyTexture, shadowMap.get(batch));
                                    SHANDER_TEXTURE_QUANTITY++;
                                    bindedTexturesOnPass++;
                                }
                            } else {
                                System.out.println("SHADOWMAP ATTRIBUTE NO PRESENT FOR BATCH " + batch);
                            }

                            if(lightShadowConfig.present(shader, batch)){
                                glUniform3f(lightShadowConfig.get(batch), Mathf.clampMin(0f, light.getMinBias()), Mathf.clampMin(0f, light.getMaxBias()), light.getShadowStrength());
                            }

                            if(lightShadowDistances.present(shader, batch)){
                                glUniform2f(lightShadowDistances.get(batch), light.getShadowVisibleDistance(), light.getShadowDistance());
                            }

                            batch++;

                            // Like the shadowed sun pass, four slots per draw, matching the four
                            // shadow-map units each batch can take.
                            if(batch >= 4){
                                //RENDER FULL BATCH
                                if(lightsCount.present(shader)){
                                    glUniform1f(lightsCount.get(), batch);
                                }

                                glClear(GL_DEPTH_BUFFER_BIT);

                                if(drawCalls > 0) {
                                    glBlendFunc(GL_ONE, GL_ONE);
                                } else {
                                    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                                }

                                drawFSQ(shaderAttributes);
                                drawCalls++;

                                //RESET
                                SHANDER_TEXTURE_QUANTITY -= bindedTexturesOnPass;
                                batch = 0;
                                bindedTexturesOnPass = 0;
                            }
                        }
                    }

                    //RENDER CARRIED BATCH
                    if(batch > 0){

                        if(lightsCount.present(shader)){
                            glUniform1f(lightsCount.get(), batch);
                        }

                        glClear(GL_DEPTH_BUFFER_BIT);

                        if(drawCalls > 0) {
                            glBlendFunc(GL_ONE, GL_ONE);
                        } else {
                            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(shaderAttributes);
                        drawCalls++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }

            } catch (Exception | Error e){
                e.printStackTrace();
            }

            postProcessingPass.endRender();

        } else {
            System.out.println("Shadows Sun Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        return drawCalls;
    }

    /**
     * Only the sky light pass calls this. It uploads the camera matrices, then G-buffer inputs,
     * then position inputs, and returns the texture unit count after them.
     */
    private int bindLightAttributes(int SHANDER_TEXTURE_QUANTITY, final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix, final ShaderBinder shaderBinder, final Shader shader, final ShaderAttributes shaderAttributes, final ShaderCache shaderCache){
        bindMatrixes(VMatrix, IVMatrix, PMatrix, IPMatrix, shaderAttributes, shaderCache);

        SHANDER_TEXTURE_QUANTITY = bindGBufferHasInput(GBuffer, shaderAttributes, SHANDER_TEXTURE_QUANTITY);
        SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

        return SHANDER_TEXTURE_QUANTITY;
    }

    /**
     * Uploads projection, inverse projection, view and inverse view to every location the shader
     * declares. Projection and view are also copied into the shader cache's last-sent fields; the
     * inverses are not recorded.
     */
    private void bindMatrixes(final float[] VMatrix, final float[] IVMatrix, final float[] PMatrix, final float[] IPMatrix, final ShaderAttributes shaderAttributes, final ShaderCache shaderCache){
        int u_PMatrix = shaderAttributes.u_PMatrix;
        int u_IPMatrix = shaderAttributes.u_IPMatrix;
        if(u_PMatrix >= 0 || u_IPMatrix >= 0){
            if(u_PMatrix >= 0){
                glUniformMatrix4fv(u_PMatrix, 1, false, PMatrix, 0);
                MatrixUtils.copy(PMatrix, shaderCache.lastSentProjectionMatrix);
            }
            if(u_IPMatrix >= 0){
                glUniformMatrix4fv(u_IPMatrix, 1, false, IPMatrix, 0);
            }
        }

        int u_VMatrix = shaderAttributes.u_VMatrix;
        int u_IVMatrix = shaderAttributes.u_IVMatrix;
        if(u_VMatrix >= 0 || u_IVMatrix >= 0){
            if(u_VMatrix >= 0){
                glUniformMatrix4fv(u_VMatrix, 1, false, VMatrix, 0);
                MatrixUtils.copy(VMatrix, shaderCache.lastSentViewMatrix);
            }
            if(u_IVMatrix >= 0){
                glUniformMatrix4fv(u_IVMatrix, 1, false, IVMatrix, 0);
            }
        }
    }

}
