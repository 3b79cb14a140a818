/*
 * Draws the scene background as a cube or panorama mesh centred on the camera, using one
 * post-processing shader pass. start builds that pass from the scene renderer's liteSkybox
 * template and loads both meshes, so it must run before render. Each render call picks the mesh,
 * scale, rotation and colours from the camera's background type or the world's light settings. It
 * then binds uniforms and the sky texture, and hands matrix binding and drawing to the Listener
 * given to start. Every call rewrites the shared modelMatrix and skyRot fields.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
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
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

public class LiteSkyboxRenderer {
    /**
     * Render-pass condition name, set on every render to whether a skybox texture was found, true
     * only on the skybox path with a non-null texture.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";
    /**
     * Uniform handles resolved against the bound shader; each uniform is written only when
     * present(shader) reports it exists in that shader.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute clearColorAttribute = new ShaderAttribute("clearColor");
    private final ShaderAttribute skyboxColorAttribute = new ShaderAttribute("skyboxColor");
    private Vertex cubemapVertex;
    private Vertex panoramaVertex;
    /**
     * Reused on every call and rebuilt from identity each time, so nothing from a previous frame
     * leaks into the current transform.
     */
    private float[] modelMatrix = new float[16];
    /**
     * skyRot accumulates the three axis rotations; skyRotTmp is scratch output for
     * createFromAxisAngle, so no quaternion is allocated per axis.
     */
    private final Quaternion skyRot = new Quaternion();
    private final Quaternion skyRotTmp = new Quaternion();

    private Listener listener;
    private PostProcessing skyboxShader;


    /**
     * Must be called before render, otherwise skyboxShader, listener and both meshes are still
     * null when render uses them.
     */
    public void start(SceneRenderer sceneRenderer, Listener listener) {
        skyboxShader = PostProcessing.build(sceneRenderer.posTemplates.liteSkybox);
        this.listener = listener;
        cubemapVertex = Vertex.loadPrimitive(Vertex.Primitive.CUBEMAP);
        panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
    }

    public void render(SceneRenderer sceneRenderer,
            Camera camera,
            float[] viewMatrix,
            float[] iViewMatrix,
            float[] frustumMatrix,
            float[] iFrustumMatrix,
            List<Light> lights,
            List<MaterialReference> materials,
            World world) {
        TextureInstance skybox = null;
        // skyboxColor stays null on the solid-colour path, which later makes the skyboxColor
        // uniform plain white.
        ColorINT clearColor, skyboxColor = null;

        Vertex vertex;
        float scaleMultipler;
        // Solid-colour backgrounds leave skybox null, so hasAlbedo is false and the white texture
        // is bound in place of a sky image.
        if (camera.getBackgroundType() == Camera.BackgroundType.SolidColor) {
            // Worked example: with a render distance of 100 the cube is scaled to 57 units.
            scaleMultipler = 0.57f;// scale for cubemaps
            vertex = cubemapVertex;

            //Setup model matrix
            clearColor = camera.solidColor;

            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
            // Solid-colour mode ignores the world's sky rotation angles.
            skyRot.setIdentity(); // skybox rotations are zero.
            MatrixUtils.rotate(modelMatrix, skyRot);
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * scaleMultipler);
        } else {
            //Skybox
            LigthSettings lightSettings = world.getLigthSettings();
            skybox = lightSettings.getTexture();
            clearColor = lightSettings.clearColor;
            skyboxColor = lightSettings.skyboxColor;

            // Any skybox type other than Panorama, including the default branch, uses the cube
            // mesh at the cube scale.
            switch (lightSettings.skyboxType) {
                case Cubic: {
                    scaleMultipler = 0.57f;
                    vertex = cubemapVertex;
                    break;
                }
                case Panorama: {
                    // Worked example: with a render distance of 100 the panorama mesh is scaled to
                    // 95 units.
                    scaleMultipler = 0.95f;
                    vertex = panoramaVertex;
                    break;
                }
                default: {
                    scaleMultipler = 0.57f;
                    vertex = cubemapVertex;
                    break;
                }
            }

            //Setup model matrix.
            MatrixUtils.setIdentity(modelMatrix);
            // Translating to the camera's render position keeps the mesh centred on the viewer.
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
            skyRot.setIdentity();
            // Rotations are multiplied in Y, X, Z order. Quaternion products do not commute, so
            // reordering these lines changes the orientation whenever more than one angle is
            // nonzero.
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0f, 1f, 0f, lightSettings.skyboxRotationY, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(1f, 0f, 0f, lightSettings.skyboxRotationX, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0f, 0f, 1f, lightSettings.skyboxRotationZ, skyRotTmp));
            MatrixUtils.rotate(modelMatrix, skyRot);
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * scaleMultipler);
        }


        //Build and render post shader.
        PostProcessing postShader = skyboxShader;
        RenderPass pass = postShader.renderPass;
        // Set before prepareRender so the pass is prepared with this frame's value.
        pass.setCondition(hasAlbedoCondition, skybox != null);
        ShaderBinder shaderBinder = postShader.shaderBinder;
        // When prepareRender returns false, nothing is drawn and only a message is printed.
        if (pass.prepareRender()) {
            // One pass
            try {
                // Disable blending
                OGLES.glDisable(OGLES.GL_BLEND);

                //Render
                //Get and build shader
                if (shaderBinder == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                Shader shader = pass.bindShader();


                ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                ShaderCache shaderCache = pass.getShaderCache();

                // Running texture-unit counter: bindPos returns the next free unit after binding
                // its own inputs, and the sky texture takes that unit.
                int SHANDER_TEXTURE_QUANTITY = 0;


                // The listener supplies the view and projection matrices and their inverses to the
                // shader.
                listener.bindMatrixes(viewMatrix, iViewMatrix, frustumMatrix, iFrustumMatrix, shaderAttributes, shaderCache);

                //Bind
                SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);

                //Skybox
                if (albedoAttribute.present(shader)) {
                    // An unrenderable or null skybox falls back to the white texture, so the
                    // shader still samples something valid.
                    if (TextureInstance.isRenderable(skybox)) {
                        SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, skybox, albedoAttribute.get());
                    } else {
                        SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, albedoAttribute.get());
                    }
                }
                if (clearColorAttribute.present(shader)) {
                    OGLES.glUniform4f(clearColorAttribute.get(), clearColor.getFRed(), clearColor.getFGreen(), clearColor.getFBlue(), clearColor.getFAlpha());
                }
                if (skyboxColorAttribute.present(shader)) {
                    // Null on the solid-colour path, and possibly from the light settings, in
                    // which case white (1,1,1,1) is sent.
                    if (skyboxColor != null) {
                        OGLES.glUniform4f(skyboxColorAttribute.get(), skyboxColor.getFRed(), skyboxColor.getFGreen(), skyboxColor.getFBlue(), skyboxColor.getFAlpha());
                    } else
                        OGLES.glUniform4f(skyboxColorAttribute.get(), 1f, 1f, 1f, 1f);
                }


                //Draw
                VertexAttach vertexAttach = listener.bindVertex(shaderAttributes, vertex);
                // Draws the chosen mesh with the model matrix built above, between the listener's
                // bind and unbind calls.
                listener.renderVertex(shaderAttributes, vertex, modelMatrix);

                //Unbind vertex
                listener.unbindVertex(vertexAttach);

                // Restore blending
                OGLES.glEnable(OGLES.GL_BLEND);

            } catch (Exception e) {e.printStackTrace();} catch (Error e){e.printStackTrace();}

            // Reached even after an exception, because both catches above only print the stack
            // trace.
            pass.endRender();

        } else {
            //Failed to compile
            System.out.println("Lite skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void disabledRepeat() {

    }


    /**
     * Callbacks the owning renderer implements; render calls only bindMatrixes, bindVertex,
     * renderVertex with a model matrix, and unbindVertex.
     */
    public interface Listener {
        void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix, ShaderAttributes shaderAttributes, ShaderCache shaderCache);

        int bindGBufferHasInput(FrameBuffer frameBuffer, ShaderAttributes shaderAttributes, int currentTextureMapping);

        void drawFSQ(ShaderAttributes shaderAttributes);


        void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix);

        void renderVertex(Vertex vertex);

        VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex);

        void unbindVertex(VertexAttach vertexAttach);
    }
}
