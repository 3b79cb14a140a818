/*
 * Draws a procedural atmosphere sky, with optional cumulus and cirrus clouds, onto a panorama mesh
 * in a private framebuffer, then copies that image into the given output buffer with a second
 * full-screen pass. start must run first to build both passes, store the Listener and load the
 * mesh and noise texture, and render then goes through the Listener for every buffer, matrix and
 * mesh operation. The time value and noise texture persist across frames and can be bound into
 * other shaders through bindAttributes. disabledRepeat frees the private framebuffer, which the
 * next render recreates.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default.Skybox;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderCache;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.PostProcessing;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

public class AtmosSkyboxRenderer {
    /**
     * Shader conditions set on the sky pass each frame; the general clouds condition is on when
     * either cloud type is enabled.
     */
    private static final String enableCloudsCondition = "enableClouds", enableCumulusCloudsCondition = "enableCumulusClouds",
            enableCirrusCloudsCondition = "enableCirrusClouds";
    /**
     * Supplied by the caller and used for all framebuffer binding, matrix upload, mesh drawing and
     * buffer creation; the int method takes the number of texture units used so far and returns
     * the updated count.
     */
    public interface Listener{

        void bindMatrixes(float[] v, float[] iv, float[] p, float[] ip, ShaderAttributes attributes, ShaderCache shaderCache);
        int bindGBufferHasInput(FrameBuffer gbuffer, ShaderAttributes attribs, int SHANDER_TEXTURE_QUANTITY);

        void bind(FrameBuffer frameBuffer);
        void bind(FrameBuffer frameBuffer, float inheritedViewPortWidth);
        void unbind(FrameBuffer frameBuffer);

        VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex);
        void unbindVertex(VertexAttach pushedState);
        void renderVertex(Vertex vertex);
        void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix);
        void drawFSQ(ShaderAttributes shaderAttributes);

        FrameBuffer createFrameBuffer(float ratio, int bufferCount, boolean depthBuffer);
        void fillBuffer(FrameBuffer b, TextureInstance texture);
    }

    private Listener listener;
    private PostProcessing skyboxShader, skyboxFillShader;

    private float[] modelMatrix = new float[16];
    /**
     * Created on the first render from the resolution at that moment and kept until
     * disabledRepeat; later resolution changes only reach the bind call.
     */
    private FrameBuffer frameBuffer;

    private Vertex panoramaVertex;
    private TextureInstance noiseTexture;

    /**
     * Reset to identity each frame, so the sky mesh is drawn unrotated.
     */
    private Quaternion skyRot = new Quaternion();
    private final ShaderAttribute sunDirAttribute = new ShaderAttribute("sunDir");
    private final ShaderAttribute wetnessAttribute = new ShaderAttribute("wetness");
    private final ShaderAttribute atmosphereDensityAttribute = new ShaderAttribute("atmosphereDensity");
    private final ShaderAttribute atmosphereDensityFalloffAttribute = new ShaderAttribute("atmosphereDensityFalloff");
    private final ShaderAttribute atmosphereExtentAttribute = new ShaderAttribute("atmosphereExtent");
    private final ShaderAttribute noiseTextureAttribute = new ShaderAttribute("noiseTex");
    private final ShaderAttribute rayLeighAttribute = new ShaderAttribute("Rayleigh");

    private final ShaderAttribute timeAttribute = new ShaderAttribute("time");
    private final ShaderAttribute viewPortSizeAttribute = new ShaderAttribute("u_viewPortSize");


    /**
     * Accumulates across frames and is never reset here; bindAttributes reads the same value so
     * other shaders animate in step.
     */
    private float time = 0;
    private final Vector3 sunDir = new Vector3();

    /**
     * Must precede render, which dereferences both passes, the Listener and the panorama mesh.
     */
    public void start(SceneRenderer sceneRenderer, AtmosSkyboxRenderer.Listener listener){
        this.skyboxShader = PostProcessing.build(sceneRenderer.posTemplates.atmosSkybox);
        this.skyboxFillShader = PostProcessing.build(sceneRenderer.posTemplates.skyboxFill);
        this.listener = listener;

        panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
        // The texture may not be renderable yet; both binding sites fall back to the white texture
        // until it is.
        noiseTexture = FileTexture.loadFile("@@ASSET@@/Engine/DeferredShaders/Skybox/Atmos/noise.png");
    }



    //outBuffer acts as GBUFFER here
    public void render(SceneRenderer sceneRenderer, Camera camera, float[] v, float[] iv, float[] p, float[] ip, List<Light> lights, List<MaterialReference> materials, FrameBuffer outBuffer, World world) {
        LigthSettings ligthSettings = world.getLigthSettings();
        // Both factors multiply, e.g. camera 0.5 and world 0.5 give 0.25, which is passed as the
        // ratio when the framebuffer is created and on each bind.
        float skyResolution = camera.getSkyboxResolution() * ligthSettings.getSkyboxResolution();

        // Default when no sun qualifies below: straight up.
        sunDir.set(0, 1, 0);

        // The first visible sun light decides the sun direction
        for(int ii = 0; ii< lights.size(); ii++){
            Light light = lights.get(ii);
            if (light.type != Light.Type.Sun) continue;
            if (!camera.filterLight(light)) continue;
            // A sun whose intensity times color alpha is zero or less is skipped, e.g. intensity 2
            // with alpha 0.
            if (light.intensity * light.color.getFAlpha() <= 0.0f){
                continue;
            }

            sunDir.set(light.lightDirection);
            // Reversed light direction, e.g. a light direction of (0, -1, 0) gives (0, 1, 0),
            // matching the default.
            sunDir.mulLocal(-1.0f);
            break;
        }

        // Uses unscaled delta time, so sky motion does not follow time scaling; a simulation speed
        // of 0 stops it.
        time += Time.getUnscaledDeltaTime() * ligthSettings.skyboxSimulationSpeed;

        // The panorama is scaled to 95% of the render distance, e.g. 1000 gives 950, and
        // translated to the camera so it moves with it.
        float skyScale = 0.95f;
        Vertex skyVertex = panoramaVertex;

        float viewPortW;
        float viewPortH;

        if (frameBuffer == null) frameBuffer = listener.createFrameBuffer(skyResolution, 1, true);
        listener.bind(frameBuffer, skyResolution);

        // Read after binding so the viewport uniform matches the size actually in use.
        viewPortW = frameBuffer.getActiveWidth();
        viewPortH = frameBuffer.getActiveHeight();

        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);

        MatrixUtils.setIdentity(modelMatrix);
        MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
        skyRot.setIdentity();
        MatrixUtils.rotate(modelMatrix, skyRot);
        MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * skyScale);

        PostProcessing post = skyboxShader;
        RenderPass prog = post.renderPass;
        prog.setCondition(enableCloudsCondition, ligthSettings.enableCumulusClouds || ligthSettings.enableCirrusClouds);
        prog.setCondition(enableCirrusCloudsCondition, ligthSettings.enableCirrusClouds);
        prog.setCondition(enableCumulusCloudsCondition, ligthSettings.enableCumulusClouds);
        ShaderBinder shaderBinder = post.shaderBinder;

        // If preparation fails nothing is drawn, but the buffer is still unbound and the fill pass
        // still copies the freshly cleared image into outBuffer.
        if (prog.prepareRender()){
            try {
                BlendUtils.disableBlend();
                // Culling is off while drawing the mesh around the camera; both states are set
                // back after the draw on the normal path.
                OGLES.glDisable(OGLES.GL_CULL_FACE);


                // Texture unit counter threaded through each bind call, each of which returns the
                // next free unit.
                int SHANDER_TEXTURE_QUANTITY = 0;

                if (shaderBinder == null) throw new NullPointerException("Shader binder can't be null");
                Shader shader =prog.bindShader();
                ShaderAttributes attro = prog.getShaderAttributes();
                ShaderCache cache = prog.getShaderCache();


                listener.bindMatrixes(v, iv, p, ip, attro, cache);
                SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, attro);
                // outBuffer's textures are read as inputs while drawing goes into the private
                // framebuffer.
                SHANDER_TEXTURE_QUANTITY = listener.bindGBufferHasInput(outBuffer, attro, SHANDER_TEXTURE_QUANTITY);

                // Each uniform is set only if present reports it for this shader, so variants
                // lacking one are skipped.
                if (sunDirAttribute.present(shader)) OGLES.glUniform3f(sunDirAttribute.get(), sunDir.getX(), sunDir.getY(), sunDir.getZ());


                if (rayLeighAttribute.present(shader)){
                    ColorINT color = ligthSettings.rayLeigh;
                    OGLES.glUniform4f(rayLeighAttribute.get(), color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
                }

                if (wetnessAttribute.present(shader)) OGLES.glUniform1f(wetnessAttribute.get(), ligthSettings.wetness);
                if (atmosphereDensityAttribute.present(shader)) OGLES.glUniform1f(atmosphereDensityAttribute.get(), ligthSettings.atmosphereDensity);
                if (atmosphereDensityFalloffAttribute.present(shader)) OGLES.glUniform1f(atmosphereDensityFalloffAttribute.get(), ligthSettings.atmosphereDensityFalloff);
                if (atmosphereExtentAttribute.present(shader)) OGLES.glUniform1f(atmosphereExtentAttribute.get(), ligthSettings.atmosphereExtent);
                if (timeAttribute.present(shader)) OGLES.glUniform1f(timeAttribute.get(), time);

                if (viewPortSizeAttribute.present(shader)) OGLES.glUniform2f(viewPortSizeAttribute.get(), viewPortW, viewPortH);
                if (noiseTextureAttribute.present(shader)){
                    if (TextureInstance.isRenderable(noiseTexture)) SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, noiseTexture, noiseTextureAttribute.get());
                    else SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, noiseTextureAttribute.get());
                }

                VertexAttach pushedState = listener.bindVertex(attro, skyVertex);
                listener.renderVertex(attro, skyVertex, modelMatrix);
                listener.unbindVertex(pushedState);

                BlendUtils.enableBlend();
                OGLES.glEnable(OGLES.GL_CULL_FACE);
            }
            catch (Exception | Error r2){
                r2.printStackTrace();
            }

            prog.endRender();
        }
        else System.out.println("Atmos skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        // Unbound before its color texture is sampled by the fill pass.
        listener.unbind(frameBuffer);
        SceneRenderer.addDebug(frameBuffer);


        //Bind the output buffer and fill it with the rendered skybox
        listener.bind(outBuffer);
        {
            PostProcessing fillPost = skyboxFillShader;
            RenderPass fillProg = fillPost.renderPass;
            ShaderBinder fillShaderBinder = fillPost.shaderBinder;

            if (fillProg.prepareRender()){
                try {
                    Shader shader =fillProg.bindShader();
                    ShaderAttributes attro = fillProg.getShaderAttributes();
                    ShaderCache cache = fillProg.getShaderCache();

                    int SHANDER_TEXTURE_QUANTITY = 0;

                    listener.bindMatrixes(v, iv, p, ip, attro, cache);

                    SHANDER_TEXTURE_QUANTITY = fillShaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, attro);

                    // A negative location means the fill shader has no input texture, so nothing
                    // is bound.
                    if (attro.u_textureIn >= 0) SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, frameBuffer.getColorTexture(), attro.u_textureIn);
                    listener.drawFSQ(attro);
                }
                catch (Exception | Error r2){
                    r2.printStackTrace();
                }

                // Called whether or not the draw threw.
                fillProg.endRender();
            }
            else System.out.println("Atmos skybox fill shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        listener.unbind(outBuffer);
    }

    /**
     * Binds the current time and noise texture into another shader, if it declares them, and
     * returns the updated texture unit count; nothing here advances time, so it holds the value
     * from the last render.
     */
    public int bindAttributes(Shader shader, int SHANDER_TEXTURE_QUANTITY){
        if (timeAttribute.present(shader)) OGLES.glUniform1f(timeAttribute.get(), time);

        if (noiseTextureAttribute.present(shader)){
            if (TextureInstance.isRenderable(noiseTexture)) SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, noiseTexture, noiseTextureAttribute.get());
            else SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, noiseTextureAttribute.get());
        }

        return SHANDER_TEXTURE_QUANTITY;
    }

    /**
     * Frees the private framebuffer; the next render creates a new one from the resolution current
     * then.
     */
    public void disabledRepeat(){
        if (frameBuffer != null){
            frameBuffer.delete();
            frameBuffer = null;
        }
    }

}
