/*
 * Renders every frame for each eligible camera in two stages. The deferred stage writes opaque
 * geometry into the camera's G-buffer. This covers material-driven objects, HPOP instances,
 * terrain, draw-in-front materials, 3D text and wireframes. Post-processing then runs, and a
 * forward stage draws into the camera's S-buffer: forward materials, HPOP instances, z-sorted
 * transparent elements, particles and draw-in-front materials. render owns the per-camera sequence
 * and delegates to deferredPass and forwardPass, which share one filter pattern for selecting
 * materials and HPOPs. The transparentElements list is filled through prepassListener during
 * forwardPass and drained and cleared before that pass ends. terrainRenderer.preRender runs once
 * per frame, before any camera draws terrain.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers;

import JAVARuntime.GizmoElement;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Renderer.TerrainRenderer;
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
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.Lite.TransparentElement;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.SkeletonAttach;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Relies on SceneRenderer for the drawing helpers (setAttributes, renderMaterialObjects,
 * renderVertex, the attach/detach pairs, bindMaterialAttributes) and for the statistics counters
 * and DEBUG_BUFFERS. This class only decides which objects go into which buffer and in what order.
 */
public class AdvancedSceneRenderer extends SceneRenderer {

    /**
     * Binder for the deferred stage: it hands material binding to ShaderBinder.bindDeffered, which
     * does not receive the camera. The returned int is the updated count of texture units in use,
     * which callers carry forward.
     */
    private static final BindListener
            DEFERRED_BINDER = new BindListener() {
        @Override
        public int bind(Material mat, ShaderBinder sb, Shader shader, int SHANDER_TEXTURE_QUANTITY,
                        ShaderAttributes shaderAttributes, Camera c) {
            return sb.bindDeffered(mat, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);
        }
    };
    /**
     * Accepts every ModelRenderer and SkinnedModelRenderer, so object selection in the deferred
     * stage depends only on the material-level checks made before renderMaterialObjects is called.
     */
    private static final Filter DEFERRED_FILTER = new Filter() {
        @Override
        public boolean render(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer mod) {
            return true;
        }


        @Override
        public boolean render(
                com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer mod) {
            return true;
        }
    };


    /**
     * Filter handed to prepassZOrderedMaterialObjects when collecting z-ordered elements. It
     * accepts both renderer kinds, so every object of a qualifying material reaches
     * prepassListener.
     */
    private static final Filter TRANSPARENT_FILTER = new Filter() {

        @Override
        public boolean render(ModelRenderer mod) {
            return true;
        }

        @Override
        public boolean render(SkinnedModelRenderer mod) {
            return true;
        }
    };


    /**
     * Binder for the forward stage. Unlike the deferred binder, it passes the camera to
     * ShaderBinder.bindForward as well as the running texture count.
     */
    private static final BindListener
            FORWARD_BINDER = new BindListener() {

        @Override
        public int bind(Material mat, ShaderBinder sb, Shader shader, int SHANDER_TEXTURE_QUANTITY,
                        ShaderAttributes shaderAttributes, Camera c) {
            return sb.bindForward(mat, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes, c);
        }
    };
    /**
     * Accepts every renderer, as DEFERRED_FILTER does. Forward-stage selection therefore also
     * rests on forwardPresent, isDrawInFront and isOrderedByZ at the material level.
     */
    private static final Filter FORWARD_FILTER = new Filter() {
        @Override
        public boolean render(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer mod) {
            return true;
        }


        @Override
        public boolean render(
                com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer mod) {
            return true;
        }

    };


    /**
     * Per-camera scratch list of z-ordered elements, reused across cameras and frames. forwardPass
     * fills it through prepassListener, sorts it by z, draws it back to front in index order and
     * clears it, so each camera starts with an empty list.
     */
    private final List<TransparentElement> transparentElements = new ArrayList<>();
    /**
     * One terrain renderer for the whole frame. preRender is called once before the camera loop,
     * and render is called inside deferredPass for each camera.
     */
    private final TerrainRenderer terrainRenderer = new TerrainRenderer();

    /**
     * Callback that receives each z-ordered object found during the prepass. It wraps the
     * renderer, material, vertex data, model matrix, depth value z and dual-face flag in a
     * TransparentElement so they can be sorted and drawn later. Both overloads append to the same
     * list.
     */
    private final PrepassListener prepassListener = new PrepassListener() {
        @Override
        public void addElement(ModelRenderer mod, Material mat, Vertex vertex, float[] matrix, float z, boolean dualFace) {

            transparentElements.add(new TransparentElement(mod, mat, vertex, matrix, z, dualFace));

        }


        @Override
        public void addElement(SkinnedModelRenderer mod, Material mat, Vertex vertex, float[] matrix, float z, boolean dualFace) {

            transparentElements.add(new TransparentElement(mod, mat, vertex, matrix, z, dualFace));

        }
    };


    /**
     * Drives the whole frame. It resets the counters, prepares terrain, then renders each camera
     * into its own buffers and finally publishes triangle and vertex totals to the world. The
     * camera list order is the render order, and each camera's work is independent apart from the
     * shared scratch list.
     */
    @Override
    public void render(World world, List<Camera> cameras,
                       List<Light> lights, List<MaterialReference> materials,
                       List<HPOP> hposs, List<STerrain> stList,
                       List<GizmoElement> gizmos
    ) {
        // Totals are reset at the start of every call and copied to world at the end.
        // world.renderedTriangles and world.renderedVertices therefore reflect only this frame's
        // cameras, summed together.
        totalTriangles = 0;
        totalVertices = 0;
        statistics.reset();

        {
            Profile profile = null;
            if (ProfilerV2.isActive()) {
                profile = ProfilerV2.pushProfile("STerrain pre-render");
            }

            // Runs once per frame, before any camera, so per-frame terrain state is ready when
            // deferredPass calls terrainRenderer.render for each camera.
            terrainRenderer.preRender();
            ProfilerV2.pop(profile);

        }


        {
            Profile profile = null;
            if (ProfilerV2.isActive()) {
                profile = ProfilerV2.pushProfile("Cameras loop");
            }
            // Index loop over the list as given. A null entry is tolerated by the null check below
            // rather than by removal.
            for (int ca = 0; ca < cameras.size(); ca++) {
                Camera c = cameras.get(ca);

                // A camera is rendered only if it is non-null, allowRender is set and its game
                // object passes ObjectUtils.notGarbage. Any other camera is skipped without
                // touching its buffers.
                if (c != null && c.allowRender && ObjectUtils.notGarbage(c.gameObject)) {
                    Profile cProfile = null;
                    if (ProfilerV2.isActive()) {
                        cProfile = ProfilerV2.pushProfile("Camera (" + c.gameObject.getName() + ")");
                    }
                    try {
                        // Clears per-camera counters before this camera's draws, so figures
                        // gathered during its passes start from zero.
                        perCameraStatistics.reset();
                        // preRender is called before the image size, resolution percentage,
                        // matrices and position are read, so those getters see this frame's camera
                        // state.
                        c.preRender();
                        int imageWidth = c.getImageWidth();
                        int imageHeight = c.getImageHeight();
                        int imagePercentage = c.determineImageResolutionPercentage();

                        float[] matrix = c.getViewMatrix();
                        float[] invertedMatrix = c.getInverseViewMatrix();
                        // The view, inverse view, frustum and inverse frustum matrices are read
                        // once and passed to every pass and to post-processing, so all stages of
                        // this camera use the same transforms.
                        float[] pMatrix = c.getFrustumMatrix();
                        float[]ipMatrix = c.getInverseFrustumMatrix();
                        Vector3 cPos = c.getRenderCameraPosition();

                        FrameBuffer GBuffer;
                        {
                            int width = Screen.getWidth();
                            int height = Screen.getHeight();


                            // Passes the camera's existing G-buffer to initFrameBuffer together
                            // with the screen size, image size and percentage. The result, reused
                            // or newly made, is stored back on the camera so the next frame can
                            // pass it in again.
                            FrameBuffer previousGBuffer = c.gBuffer;
                            GBuffer = initFrameBuffer(
                                    width,
                                    height,
                                    imageWidth,
                                    imageHeight,
                                    imagePercentage,
                                    previousGBuffer, 4, true);
                            c.gBuffer = GBuffer;


                        }
                        FrameBuffer SBuffer;
                        {
                            // Same pattern for the S-buffer, with 1 instead of 4 as the
                            // second-to-last argument. The result replaces c.sBuffer so
                            // post-processing and the next frame see it.
                            SBuffer = initFrameBuffer(
                                    Screen.getWidth(),
                                    Screen.getHeight(),
                                    imageWidth,
                                    imageHeight,
                                    imagePercentage,
                                    c.sBuffer, 1, true);
                            c.sBuffer = SBuffer;
                        }
                        // Binds the G-buffer at the camera's image size and percentage, so
                        // everything up to the matching unbind draws into it rather than to the
                        // screen.
                        GBuffer.bind(
                                imageWidth,
                                imageHeight,
                                imagePercentage);
                        // Clears color to all zero, alpha included, and clears depth. Blending is
                        // then turned off so deferred writes replace buffer contents instead of
                        // mixing with them.
                        OGLES.glClearColor(0F, 0F, 0F, 0F);
                        OGLES.glClear(
                                OGLES.GL_COLOR_BUFFER_BIT |
                                        OGLES.GL_DEPTH_BUFFER_BIT);
                        OGLES.glDisable(OGLES.GL_BLEND);


                        Profile geometryProfile = null;
                        if (ProfilerV2.isActive()) {
                            geometryProfile = ProfilerV2.pushProfile("Objects rendering");
                        }

                        {
                            // Draws all opaque deferred content into the bound G-buffer. It must
                            // run after the clear and before the unbind that follows the wireframe
                            // step.
                            deferredPass(world, c, cPos, matrix,
                                    invertedMatrix, pMatrix, ipMatrix,
                                    lights, materials, hposs, stList,
                                    gizmos
                            );

                        }
                        ProfilerV2.pop(geometryProfile);


                        Profile t3dProfile = null;
                        if (ProfilerV2.isActive()) {
                            t3dProfile = ProfilerV2.pushProfile("3D Texts");
                        }
                        // 3D text is drawn after geometry while the G-buffer is still bound, using
                        // the same projection and view matrices, so it depth-tests against the
                        // scene just written.
                        FontRenderer3D.render(
                                pMatrix,
                                matrix,
                                c);
                        ProfilerV2.pop(t3dProfile);

                        Profile wireProdile = null;
                        if (ProfilerV2.isActive()) {
                            wireProdile = ProfilerV2.pushProfile("Wireframe");
                        }
                        // Wireframes go into the G-buffer as the last step before it is unbound.
                        // The camera is passed in its JAVARuntime form.
                        WireframeRenderer.onCamera(
                                (JAVARuntime.Camera) c.toJAVARuntime(),
                                pMatrix,
                                matrix);
                        ProfilerV2.pop(wireProdile);
                        // Unbinding takes the full screen size, returning drawing to the
                        // screen-sized target. The texture-2D binding is then reset to 0 so later
                        // passes start with no texture bound.
                        GBuffer.unbind(Screen.getWidth(), Screen.getHeight());
                        OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);

                        // Blending comes back on after the deferred stage, which ran with it
                        // disabled.
                        OGLES.glEnable(OGLES.GL_BLEND);

                        // Both buffers of each rendered camera are appended to DEBUG_BUFFERS,
                        // G-buffer first and S-buffer after the forward stage.
                        DEBUG_BUFFERS.add(GBuffer);


                        {
                            Profile ppProfile = null;
                            if (ProfilerV2.isActive()) {
                                ppProfile = ProfilerV2.pushProfile("Post processing");
                            }

                            {
                                // The post renderer is given the image rect, the camera and both
                                // buffers before internalPrepareRender and render run. Those calls
                                // read these fields, so the assignments must come first.
                                c.postRenderer.setRect(imageWidth, imageHeight, imagePercentage);

                                c.postRenderer.camera = c;
                                c.postRenderer.GBuffer = GBuffer;
                                c.postRenderer.SBuffer = SBuffer;
                                c.postRenderer.internalPrepareRender(
                                        this,
                                        Screen.getWidth(),
                                        Screen.getHeight()
                                );
                                c.postRenderer.render(
                                        this,
                                        c,
                                        matrix,
                                        invertedMatrix,
                                        pMatrix,
                                        ipMatrix,
                                        lights,
                                        hposs,
                                        materials,
                                        world);
                            }
                            ProfilerV2.pop(ppProfile);
                        }

                        // The S-buffer is bound at the same image size and percentage as the
                        // G-buffer, so forward and transparent drawing lines up with the deferred
                        // output.
                        SBuffer.bind(
                                imageWidth,
                                imageHeight,
                                imagePercentage);

                        OGLES.glClearColor(0F, 0F, 0F, 0F);


                        // Blending is enabled explicitly for the forward stage, which draws
                        // transparent elements that mix with what is already in the buffer.
                        OGLES.glEnable(OGLES.GL_BLEND);
                        Profile tProfile = null;
                        if (ProfilerV2.isActive()) {
                            tProfile = ProfilerV2.pushProfile("Transparent rendering");
                        }
                        {
                            // Receives the same matrices, camera position and lists as the
                            // deferred stage. It renders only materials and HPOPs whose shader has
                            // a forward pass present.
                            forwardPass(
                                    world,
                                    c,
                                    cPos,
                                    matrix,
                                    invertedMatrix,
                                    pMatrix,
                                    ipMatrix,
                                    lights,
                                    materials,
                                    hposs,
                                    stList,
                                    gizmos
                            );
                        }
                        ProfilerV2.pop(tProfile);
                        // Unbinds back to screen size and clears the texture-2D binding before the
                        // S-buffer is recorded for debugging.
                        SBuffer.unbind(Screen.getWidth(), Screen.getHeight());
                        OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                        OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                        DEBUG_BUFFERS.add(SBuffer);

                        // Reset again after the camera's work, so counters do not carry over into
                        // the next camera.
                        perCameraStatistics.reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ProfilerV2.pop(cProfile);
                }

            }
            ProfilerV2.pop(profile);
        }
        // Leaves the clear color at all zero after the frame, matching the value each camera used.
        OGLES.glClearColor(0F,
                0F, 0F, 0F);
        // Publishes the frame totals accumulated by the helpers during every camera's passes.
        world.renderedTriangles = totalTriangles;
        world.renderedVertices = totalVertices;
    }


    /**
     * Fills the bound G-buffer in a fixed order. First come materials that are not draw-in-front,
     * then their HPOP instances, then terrain. Draw-in-front materials and HPOPs are drawn last
     * with depth func GL_ALWAYS, so they overwrite whatever is already there. The depth func is
     * set back to GL_LEQUAL at the end.
     */
    private void deferredPass(World world,
                              Camera c,
                              Vector3 cPos,
                              float[] matrix,
                              float[] invertedMatrix,
                              float[] pMatrix,
                              float[] ipMatrix,
                              List<Light> lights,
                              List<MaterialReference> materials,
                              List<HPOP> hposs,
                              List<STerrain> stList,
                              List<GizmoElement> gizmos
    ) {
        {
            Profile geometryProfile = null;
            if (ProfilerV2.isActive()) {
                geometryProfile = ProfilerV2.pushProfile("Geometry");
            }
            // A material reference is skipped if it is null, resolves to null, has no deferred
            // material shader (logged) or has no deferred pass present. A missing shader binder is
            // not skipped; it throws.
            for (int mi = 0; mi < materials.size(); mi++) {
                MaterialReference m = materials.get(mi);
                if (m == null) continue;
                Material mat = m.get();
                if (mat == null) continue;
                DeferredMaterialShader matShader = mat.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                if (!matShader.deferredPresent()) continue;

                ShaderBinder sb = matShader.getShaderBinder();
                if (sb == null) {
                    // This throw is outside the per-material try, so it leaves deferredPass.
                    // render's per-camera catch then handles it, and the rest of that camera's
                    // frame is skipped.
                    throw new NullPointerException("Shader binder can't be null");
                }
                // Draw-in-front materials are left out of this loop and drawn in the GL_ALWAYS
                // section at the end of this method, so they do not depth-test against normal
                // geometry.
                if (sb.isDrawInFront()) continue;

                RenderPass pass = matShader.deferredPass;
                // If prepareRender returns false, the material is logged and skipped before
                // bindShader. On this path endRender is not called for the pass.
                if (!pass.prepareRender()) {
                    System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                    continue;
                }

                // Exceptions and Errors while binding or drawing one material are printed and do
                // not stop the loop. endRender below still runs for the pass.
                try {
                    Shader shader = pass.bindShader();
                    ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                    ShaderCache shaderCache = pass.getShaderCache();


                    boolean materialAttributesSetted = false;

                    float nearPlane = c.getNearPlane();
                    float farPlane = c.getFarPlane();


                    // The material's index mi in the materials list is passed along, together with
                    // the deferred binder and filter. These make renderMaterialObjects bind with
                    // bindDeffered and accept every model and skinned model that uses this
                    // material.
                    renderMaterialObjects(
                            mat,
                            c,
                            cPos,
                            matrix,
                            invertedMatrix,
                            pMatrix,
                            ipMatrix, shader,
                            shaderAttributes,
                            sb,
                            shaderCache,
                            materialAttributesSetted,
                            mi,
                            nearPlane,
                            farPlane,
                            DEFERRED_BINDER,
                            DEFERRED_FILTER);


                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                // Called whether or not the try block completed, pairing with the successful
                // prepareRender above.
                pass.endRender();
            }
            ProfilerV2.pop(geometryProfile);
        }

        {
            Profile hposProfile = null;
            if (ProfilerV2.isActive()) {
                hposProfile = ProfilerV2.pushProfile("Dynamic hpop");
            }
            // An HPOP is skipped when it has no instances, no mesh renderer, or the camera's
            // filterHPOP rejects it. All instances of one HPOP share a single material and vertex
            // set.
            for (int h = 0; h < hposs.size(); h++) {
                HPOP hpop = hposs.get(h);
                if (hpop.getHpos().isEmpty() || hpop.getMeshRenderer() == null ||
                        !c.filterHPOP(hpop))
                    continue;
                Material mat;
                {
                    // The material comes from the HPOP's mesh renderer, not from the materials
                    // list, so HPOPs are drawn even when their material is not in that list.
                    mat = hpop.getMeshRenderer().material;
                }
                Vertex vertex = hpop.getMeshRenderer().getVertex();
                if (mat == null || vertex == null) {
                    continue;
                }

                DeferredMaterialShader matShader = mat.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                if (!matShader.deferredPresent()) continue;

                ShaderBinder sb = matShader.getShaderBinder();
                if (sb == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                // As in the material loop, draw-in-front HPOPs are deferred to the GL_ALWAYS
                // section below.
                if (sb.isDrawInFront()) continue;

                RenderPass pass = matShader.deferredPass;
                if (!pass.prepareRender()) {
                    System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
                    continue;
                }

                try {
                    Shader shader = pass.bindShader();
                    ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                    ShaderCache shaderCache = pass.getShaderCache();


                    // Vertex and empty skeleton attributes are attached once for the whole HPOP.
                    // All instances share the same vertex data, and only the model matrix changes
                    // per draw. Both attachments are released after the instance loop.
                    VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    SkeletonAttach emptySkeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                    int SHANDER_TEXTURE_QUANTITY = 0;

                    float nearPlane = c.getNearPlane();
                    float farPlane = c.getFarPlane();


                    // setAttributes fills camera and material uniforms starting from a texture
                    // count of 0. The binder then continues from its returned count, so the two
                    // calls must run in this order to avoid reusing texture units.
                    SHANDER_TEXTURE_QUANTITY = this.setAttributes(
                            matrix,
                            invertedMatrix,
                            pMatrix,
                            ipMatrix,
                            cPos,
                            shader,
                            mat,
                            shaderAttributes,
                            shaderCache,
                            nearPlane,
                            farPlane,
                            0,
                            SHANDER_TEXTURE_QUANTITY
                    );
                    SHANDER_TEXTURE_QUANTITY = DEFERRED_BINDER.bind(mat, sb, shader, SHANDER_TEXTURE_QUANTITY
                            , shaderAttributes,
                            c
                    );


                    {

                        // The limit is squared before comparison. For example, an HPOP
                        // maxRenderDistance of 50 gives a threshold of 2500. When
                        // enableMaxRenderDistance is false, the camera's render distance is
                        // squared instead, so 200 gives 40000.
                        float maxRenderDistance = hpop.maxRenderDistance * hpop.maxRenderDistance;
                        Vector3 position = c.getRenderCameraPosition();

                        if (!hpop.enableMaxRenderDistance) {
                            maxRenderDistance = c.getRenderDistance() * c.getRenderDistance();
                        }

                        // The count comes from getHpos while items are read from getHposNonCheck
                        // and cast to HPO. Null entries are skipped without a draw.
                        for (int hi = 0; hi < hpop.getHpos().size(); hi++) {

                            // tempPooledObjectCount counts every instance examined.
                            // tempRenderedPooledObjectCount below counts only those that pass the
                            // distance and visibility tests, so the gap between the two is the
                            // number culled.
                            Engine.tempPooledObjectCount++;
                            HPO hpoTest = (HPO) hpop.getHposNonCheck().get(hi);
                            if (hpoTest == null) continue;

                            float[] modelMatrix = hpoTest.getMatrix();


                            // An instance is dropped when its sqrtDistance to the camera exceeds
                            // the squared threshold. At a threshold of 2500, a value of 2600 is
                            // skipped and 2400 goes on to the visibility test.
                            float dis = hpoTest.getPosition().sqrtDistance(position);
                            if (dis > maxRenderDistance)
                                continue;


                            // Frustum test using the shared vertex data placed by this instance's
                            // model matrix. Only instances the camera can see are drawn.
                            if (!c.isVisible(vertex, modelMatrix)) {
                                continue;
                            }
                            Engine.tempRenderedPooledObjectCount++;


                            // One draw per surviving instance, reusing the attributes attached
                            // before the loop and supplying only this instance's model matrix.
                            renderVertex(
                                    shaderAttributes,
                                    vertex,
                                    modelMatrix
                            );

                        }


                    }

                    // The null checks allow either attach helper to return null, in which case
                    // nothing is detached for it.
                    if (vertexAttach != null) {
                        this.dettachVertexAttributes(vertexAttach);
                    }
                    if (emptySkeletonAttach != null) {
                        this.dettachSkeletonAttributes(emptySkeletonAttach);
                    }


                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                pass.endRender();

            }
            ProfilerV2.pop(hposProfile);
        }


        {
            Profile stProfile = null;
            if (ProfilerV2.isActive()) {
                stProfile = ProfilerV2.pushProfile("STerrains");
            }
            // Terrain is drawn into the G-buffer after materials and HPOPs, using the camera with
            // its projection and view matrices. The terrain list passes straight through to
            // terrainRenderer.
            terrainRenderer.render(
                    stList,
                    c,
                    pMatrix,
                    matrix
            );
            ProfilerV2.pop(stProfile);
        }

        Profile difProfile = null;
        if (ProfilerV2.isActive()) {
            difProfile = ProfilerV2.pushProfile("DIF");
        }
        // Draw-in-front materials ignore the existing depth
        OGLES.glDepthFunc(OGLES.GL_ALWAYS);


        // Second material loop, run under GL_ALWAYS. It has the same filters as the first loop,
        // but the isDrawInFront test is inverted, so only draw-in-front materials are drawn here.
        for (int mi = 0; mi < materials.size(); mi++) {
            MaterialReference m = materials.get(mi);
            if (m == null) continue;
            Material mat = m.get();
            if (mat == null) continue;
            DeferredMaterialShader matShader = mat.deferredMaterialShader;
            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }
            if (!matShader.deferredPresent()) continue;

            ShaderBinder sb = matShader.getShaderBinder();
            if (sb == null) {
                throw new NullPointerException("Shader binder can't be null");
            }
            // Non-draw-in-front materials were already drawn in the first loop. Skipping them here
            // keeps each material drawn once per camera in the deferred stage.
            if (!sb.isDrawInFront()) continue;

            RenderPass pass = matShader.deferredPass;
            if (!pass.prepareRender()) {
                System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                continue;
            }

            try {
                Shader shader = pass.bindShader();
                ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                ShaderCache shaderCache = pass.getShaderCache();


                boolean materialAttributesSetted = false;

                float nearPlane = c.getNearPlane();
                float farPlane = c.getFarPlane();


                renderMaterialObjects(
                        mat,
                        c,
                        cPos,
                        matrix,
                        invertedMatrix,
                        pMatrix,
                        ipMatrix, shader,
                        shaderAttributes,
                        sb,
                        shaderCache,
                        materialAttributesSetted,
                        mi,
                        nearPlane,
                        farPlane,
                        DEFERRED_BINDER,
                        DEFERRED_FILTER);


            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            pass.endRender();
        }


        // In this HPOP loop a missing material shader is logged and skipped.
        for (int h = 0; h < hposs.size(); h++) {
            // The instance drawing below matches the earlier HPOP loop: squared distance limit,
            // visibility test, one renderVertex per instance. The difference is that depth func
            // GL_ALWAYS is in effect.
            HPOP hpop = hposs.get(h);
            if (hpop.getHpos().isEmpty() || hpop.getMeshRenderer() == null)
                continue;
            Material mat = hpop.getMeshRenderer().material;

            Vertex vertex = hpop.getMeshRenderer().getVertex();
            if (mat == null || vertex == null) {
                continue;
            }

            DeferredMaterialShader matShader = mat.deferredMaterialShader;
            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }
            if (!matShader.deferredPresent()) continue;

            ShaderBinder sb = matShader.getShaderBinder();
            if (sb == null) {
                throw new NullPointerException("Shader binder can't be null");
            }
            // Only draw-in-front HPOPs pass this test, the mirror of the check in the earlier HPOP
            // loop.
            if (!sb.isDrawInFront()) continue;

            RenderPass pass = matShader.deferredPass;
            if (!pass.prepareRender()) {
                System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
                continue;
            }

            try {
                Shader shader = pass.bindShader();
                ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                ShaderCache shaderCache = pass.getShaderCache();

                VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                SkeletonAttach emptySkeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                int SHANDER_TEXTURE_QUANTITY = 0;

                float nearPlane = c.getNearPlane();
                float farPlane = c.getFarPlane();


                SHANDER_TEXTURE_QUANTITY = this.setAttributes(
                        matrix,
                        invertedMatrix,
                        pMatrix,
                        ipMatrix,
                        cPos,
                        shader,
                        mat,
                        shaderAttributes,
                        shaderCache,
                        nearPlane,
                        farPlane,
                        0,
                        SHANDER_TEXTURE_QUANTITY
                );
                SHANDER_TEXTURE_QUANTITY = DEFERRED_BINDER.bind(mat, sb, shader, SHANDER_TEXTURE_QUANTITY,
                        shaderAttributes,
                        c
                );


                {

                    float maxRenderDistance = hpop.maxRenderDistance * hpop.maxRenderDistance;
                    Vector3 position = c.getRenderCameraPosition();

                    if (!hpop.enableMaxRenderDistance) {
                        maxRenderDistance = c.getRenderDistance() * c.getRenderDistance();
                    }

                    for (int hi = 0; hi < hpop.getHpos().size(); hi++) {

                        Engine.tempPooledObjectCount++;
                        HPO hpoTest = (HPO) hpop.getHposNonCheck().get(hi);
                        if (hpoTest == null) continue;

                        float[] modelMatrix = hpoTest.getMatrix();


                        float dis = hpoTest.getPosition().sqrtDistance(position);
                        if (dis > maxRenderDistance)
                            continue;


                        if (!c.isVisible(vertex, modelMatrix)) {
                            continue;
                        }
                        Engine.tempRenderedPooledObjectCount++;


                        renderVertex(
                                shaderAttributes,
                                vertex,
                                modelMatrix
                        );

                    }


                }

                if (vertexAttach != null) {
                    this.dettachVertexAttributes(vertexAttach);
                }
                if (emptySkeletonAttach != null) {
                    this.dettachSkeletonAttributes(emptySkeletonAttach);
                }


            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            pass.endRender();

        }


        ProfilerV2.pop(difProfile);
        // Depth func is restored to GL_LEQUAL before returning, so the 3D text and wireframe steps
        // in render depth-test normally against the G-buffer.
        OGLES.glDepthFunc(OGLES.GL_LEQUAL);
    }


    /**
     * Draws forward-pass content into the bound S-buffer in five steps. Non-draw-in-front,
     * non-z-ordered materials come first, then non-draw-in-front HPOPs. Z-ordered materials
     * follow, collected, sorted and drawn back to front. Particles come next, and draw-in-front
     * materials and HPOPs are last under GL_ALWAYS. Every step requires the material's deferred
     * material shader to report forwardPresent, and each uses its forwardPass.
     */
    private void forwardPass(
            World world,
            Camera c,
            Vector3 cPos,
            float[] matrix,
            float[] invertedMatrix,
            float[] pMatrix,
            float[] ipMatrix,
            List<Light> lights,
            List<MaterialReference> materials,
            List<HPOP> hposs,
            List<STerrain> stList,
            List<GizmoElement> gizmos
    ) {
        {
            Profile geometryProfile = null;
            if (ProfilerV2.isActive()) {
                geometryProfile = ProfilerV2.pushProfile("Geometry");
            }
            for (int mi = 0; mi < materials.size(); mi++) {
                MaterialReference m = materials.get(mi);
                if (m == null) continue;
                Material mat = m.get();
                if (mat == null) continue;
                DeferredMaterialShader matShader = mat.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                // Materials without a forward pass are skipped here, even when they were drawn in
                // the deferred stage.
                if (!matShader.forwardPresent()) continue;

                ShaderBinder sb = matShader.getShaderBinder();
                if (sb == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                if (sb.isDrawInFront()) continue;
                // Z-ordered materials are skipped in this unsorted loop because they are drawn
                // later, sorted, through transparentElements.
                if (sb.isOrderedByZ()) continue;

                RenderPass pass = matShader.forwardPass;
                if (!pass.prepareRender()) {
                    System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                    continue;
                }

                try {
                    Shader shader = pass.bindShader();
                    ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                    ShaderCache shaderCache = pass.getShaderCache();


                    boolean materialAttributesSetted = false;

                    float nearPlane = c.getNearPlane();
                    float farPlane = c.getFarPlane();


                    // Uses the forward binder and filter, so renderMaterialObjects binds through
                    // bindForward with the camera and accepts every renderer of this material.
                    renderMaterialObjects(
                            mat,
                            c,
                            cPos,
                            matrix,
                            invertedMatrix,
                            pMatrix,
                            ipMatrix, shader,
                            shaderAttributes,
                            sb,
                            shaderCache,
                            materialAttributesSetted,
                            mi,
                            nearPlane,
                            farPlane,
                            FORWARD_BINDER,
                            FORWARD_FILTER);

                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                pass.endRender();
            }
            ProfilerV2.pop(geometryProfile);
        }

        {
            Profile hposProfile = null;
            if (ProfilerV2.isActive()) {
                hposProfile = ProfilerV2.pushProfile("Dynamic hpop");
            }
            for (int h = 0; h < hposs.size(); h++) {
                HPOP hpop = hposs.get(h);
                // This HPOP loop checks emptiness and the mesh renderer only; there is no
                // filterHPOP or isOrderedByZ check. HPOPs whose material is z-ordered are
                // therefore drawn here with the other forward HPOPs rather than in the sorted
                // list.
                if (hpop.getHpos().isEmpty() || hpop.getMeshRenderer() == null)
                    continue;
                Material mat;
                {
                    mat = hpop.getMeshRenderer().material;
                }
                Vertex vertex = hpop.getMeshRenderer().getVertex();
                if (mat == null || vertex == null) {
                    continue;
                }

                DeferredMaterialShader matShader = mat.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                if (!matShader.forwardPresent()) continue;

                ShaderBinder sb = matShader.getShaderBinder();
                if (sb == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                // Draw-in-front HPOPs are left for the GL_ALWAYS section at the end of this
                // method.
                if (sb.isDrawInFront()) continue;


                RenderPass pass = matShader.forwardPass;
                if (!pass.prepareRender()) {
                    System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
                    continue;
                }

                try {
                    Shader shader = pass.bindShader();
                    ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                    ShaderCache shaderCache = pass.getShaderCache();


                    VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    SkeletonAttach emptySkeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                    int SHANDER_TEXTURE_QUANTITY = 0;

                    float nearPlane = c.getNearPlane();
                    float farPlane = c.getFarPlane();


                    SHANDER_TEXTURE_QUANTITY = this.setAttributes(
                            matrix,
                            invertedMatrix,
                            pMatrix,
                            ipMatrix,
                            cPos,
                            shader,
                            mat,
                            shaderAttributes,
                            shaderCache,
                            nearPlane,
                            farPlane,
                            0,
                            SHANDER_TEXTURE_QUANTITY
                    );
                    // The texture count from setAttributes carries into the forward binder, which
                    // also receives the camera.
                    SHANDER_TEXTURE_QUANTITY =
                            FORWARD_BINDER.bind(mat,
                                    sb,
                                    shader,
                                    SHANDER_TEXTURE_QUANTITY,
                                    shaderAttributes,
                                    c
                            );
                    {
                        // Same squared-distance rule as in deferredPass. A maxRenderDistance of 30
                        // gives 900, or the camera's render distance squared when the HPOP limit
                        // is disabled.
                        float maxRenderDistance = hpop.maxRenderDistance * hpop.maxRenderDistance;
                        Vector3 position = c.getRenderCameraPosition();

                        if (!hpop.enableMaxRenderDistance) {
                            maxRenderDistance = c.getRenderDistance() * c.getRenderDistance();
                        }

                        for (int hi = 0; hi < hpop.getHpos().size(); hi++) {

                            Engine.tempPooledObjectCount++;
                            HPO hpoTest = (HPO) hpop.getHposNonCheck().get(hi);
                            if (hpoTest == null) continue;

                            float[] modelMatrix = hpoTest.getMatrix();

                            float dis = hpoTest.getPosition().sqrtDistance(position);
                            if (dis > maxRenderDistance)
                                continue;

                            if (!c.isVisible(vertex, modelMatrix)) {
                                continue;
                            }
                            Engine.tempRenderedPooledObjectCount++;


                            renderVertex(
                                    shaderAttributes,
                                    vertex,
                                    modelMatrix
                            );

                        }


                    }

                    if (vertexAttach != null) {
                        this.dettachVertexAttributes(vertexAttach);
                    }
                    if (emptySkeletonAttach != null) {
                        this.dettachSkeletonAttributes(emptySkeletonAttach);
                    }


                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                pass.endRender();

            }
            ProfilerV2.pop(hposProfile);
        }
        {

            {
                // Collects z-ordered elements. Only materials with a forward pass whose binder
                // reports isOrderedByZ are handed to prepassZOrderedMaterialObjects. A missing
                // material shader is skipped here without logging.
                for (int mi = 0; mi < materials.size(); mi++) {
                    MaterialReference m = materials.get(mi);
                    if (m == null) continue;
                    Material mat = m.get();
                    if (mat == null) continue;
                    DeferredMaterialShader matShader = mat.deferredMaterialShader;
                    if (matShader == null) {
                        continue;
                    }
                    if (!matShader.forwardPresent()) continue;

                    ShaderBinder sb = matShader.getShaderBinder();
                    if (!sb.isOrderedByZ()) continue;

                    // The prepass finds this material's objects and reports each one to
                    // prepassListener with a depth value z. Drawing happens only after every
                    // material has been collected and sorted.
                    prepassZOrderedMaterialObjects(
                            mat,
                            c,
                            TRANSPARENT_FILTER,
                            prepassListener
                    );


                }

                // Sorted ascending by z. A list of 0 or 1 elements needs no sort.
                if (transparentElements.size() > 1)
                    Collections.sort(transparentElements, (o1, o2) -> Float.compare(o1.z, o2.z));

                // Walks from the last index down, so elements are drawn in descending z. For z
                // values 2, 9 and 5, the sorted order is 2, 5, 9 and the draw order is 9, 5, 2.
                for (int i = transparentElements.size() - 1; i >= 0; i--) {

                    TransparentElement te = transparentElements.get(i);

                    Material mat = te.material;
                    Vertex vertex = te.vertex;
                    boolean dualFaceRenderer = te.dualFace;
                    float[] renderMatrix = te.matrix;


                    // Shader and binder are looked up again from the element's material. These
                    // materials already passed the forwardPresent and isOrderedByZ checks during
                    // collection.
                    DeferredMaterialShader matShader = mat.deferredMaterialShader;
                    ShaderBinder sb = matShader.getShaderBinder();


                    RenderPass pass = matShader.forwardPass;
                    // An element whose forward pass cannot be prepared is skipped without logging
                    // and without endRender.
                    if (!pass.prepareRender()) {
                        continue;
                    }
                    Shader shader;
                    ShaderAttributes shaderAttributes;
                    ShaderCache shaderCache;
                    {
                        shader = pass.bindShader();
                        shaderAttributes = pass.getShaderAttributes();
                        shaderCache = pass.getShaderCache();
                    }


                    // Only elements without a skinned renderer run the bind-and-draw block. For
                    // skinned elements, only the shader bind and pass.endRender happen.
                    if (te.skinnedModelRenderer == null) {

                        // Material attributes are bound once per element, because consecutive
                        // elements may use different materials. The element's index i in the
                        // sorted list is passed where the other loops pass the material index.
                        this.bindMaterialAttributes(mat, c, cPos,
                                matrix,
                                invertedMatrix,
                                pMatrix,
                                ipMatrix,
                                shader,
                                shaderAttributes,
                                sb,
                                shaderCache,
                                i,
                                c.getNearPlane(),
                                c.getFarPlane(),
                                FORWARD_BINDER);


                        // Each element attaches its own vertex attributes because neighbours in
                        // the sorted order can use different meshes. They are detached again right
                        // after the draw.
                        VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                        SkeletonAttach emptySkeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
                        // Face culling is disabled only for dual-face elements and enabled again
                        // right after their draw, so both sides of the mesh are visible. Culling
                        // is left enabled afterwards.
                        if (dualFaceRenderer) {
                            OGLES.glDisable(OGLES.GL_CULL_FACE);
                        }
                        // Uses the element's stored matrix from the prepass, not a freshly read
                        // transform.
                        renderVertex(
                                shaderAttributes,
                                vertex,
                                renderMatrix
                        );
                        if (dualFaceRenderer) {
                            OGLES.glEnable(OGLES.GL_CULL_FACE);
                        }


                        if (vertexAttach != null) {
                            this.dettachVertexAttributes(vertexAttach);
                        }
                        if (emptySkeletonAttach != null) {
                            this.dettachSkeletonAttributes(emptySkeletonAttach);
                        }
                        // Called after the detach steps, once per drawn non-skinned element.
                        this.unbindBuffers();
                    }


                    pass.endRender();

                }

                // Emptied after drawing, so the next camera's prepass starts from an empty list.
                // This loop is the only shown place that removes elements.
                transparentElements.clear();

            }

        }

        Profile particleProfile = null;
        if (ProfilerV2.isActive()) {
            particleProfile = ProfilerV2.pushProfile("Particles");
        }


        // Particles are drawn after the sorted transparent elements and before the draw-in-front
        // section, with the camera's projection and view matrices.
        ParticleRenderer.render(
                c,
                pMatrix,
                matrix
        );

        ProfilerV2.pop(particleProfile);


        {
            Profile difProfile = null;
            if (ProfilerV2.isActive()) {
                difProfile = ProfilerV2.pushProfile("DIF");
            }
            // Draw-in-front materials ignore the existing depth
            OGLES.glDepthFunc(OGLES.GL_ALWAYS);


            // Forward draw-in-front materials run under GL_ALWAYS. The filters match the first
            // forward loop, but the isDrawInFront test is inverted and there is no isOrderedByZ
            // check.
            for (int mi = 0; mi < materials.size(); mi++) {
                MaterialReference m = materials.get(mi);
                if (m == null) continue;
                Material mat = m.get();
                if (mat == null) continue;
                DeferredMaterialShader matShader = mat.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                if (!matShader.forwardPresent()) continue;

                ShaderBinder sb = matShader.getShaderBinder();
                if (sb == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                // Only draw-in-front materials pass, the mirror of the skip in the first forward
                // loop.
                if (!sb.isDrawInFront()) continue;

                RenderPass pass = matShader.forwardPass;
                if (!pass.prepareRender()) {
                    System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                    continue;
                }

                try {
                    Shader shader = pass.bindShader();
                    ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                    ShaderCache shaderCache = pass.getShaderCache();


                    boolean materialAttributesSetted = false;

                    float nearPlane = c.getNearPlane();
                    float farPlane = c.getFarPlane();


                    renderMaterialObjects(
                            mat,
                            c,
                            cPos,
                            matrix,
                            invertedMatrix,
                            pMatrix,
                            ipMatrix, shader,
                            shaderAttributes,
                            sb,
                            shaderCache,
                            materialAttributesSetted,
                            mi,
                            nearPlane,
                            farPlane,
                            FORWARD_BINDER,
                            FORWARD_FILTER);


                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                pass.endRender();
            }


            // Draw-in-front HPOPs with a forward pass are drawn here with the same distance and
            // visibility rules as elsewhere, but every surviving instance ignores existing depth.
            for (int h = 0; h < hposs.size(); h++) {
                HPOP hpop = hposs.get(h);
                if (hpop.getHpos().isEmpty() || hpop.getMeshRenderer() == null)
                    continue;
                Material mat = hpop.getMeshRenderer().material;

                Vertex vertex = hpop.getMeshRenderer().getVertex();
                if (mat == null || vertex == null) {
                    continue;
                }

                DeferredMaterialShader matShader = mat.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("Material shader is not present!");
                    continue;
                }
                if (!matShader.forwardPresent()) continue;

                ShaderBinder sb = matShader.getShaderBinder();
                if (sb == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                // Keeps non-draw-in-front HPOPs out, since the earlier forward HPOP loop already
                // drew them.
                if (!sb.isDrawInFront()) continue;

                RenderPass pass = matShader.forwardPass;
                if (!pass.prepareRender()) {
                    System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
                    continue;
                }

                try {
                    Shader shader = pass.bindShader();
                    ShaderAttributes shaderAttributes = pass.getShaderAttributes();
                    ShaderCache shaderCache = pass.getShaderCache();

                    VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    SkeletonAttach emptySkeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                    int SHANDER_TEXTURE_QUANTITY = 0;

                    float nearPlane = c.getNearPlane();
                    float farPlane = c.getFarPlane();


                    SHANDER_TEXTURE_QUANTITY = this.setAttributes(
                            matrix,
                            invertedMatrix,
                            pMatrix,
                            ipMatrix,
                            cPos,
                            shader,
                            mat,
                            shaderAttributes,
                            shaderCache,
                            nearPlane,
                            farPlane,
                            0,
                            SHANDER_TEXTURE_QUANTITY
                    );
                    SHANDER_TEXTURE_QUANTITY =
                            FORWARD_BINDER.bind(mat,
                                    sb,
                                    shader,
                                    SHANDER_TEXTURE_QUANTITY,
                                    shaderAttributes,
                                    c
                            );
                    {

                        // The squared-limit rule again. With enableMaxRenderDistance false and a
                        // camera render distance of 100, instances beyond a sqrtDistance of 10000
                        // are skipped.
                        float maxRenderDistance = hpop.maxRenderDistance * hpop.maxRenderDistance;
                        Vector3 position = c.getRenderCameraPosition();

                        if (!hpop.enableMaxRenderDistance) {
                            maxRenderDistance = c.getRenderDistance() * c.getRenderDistance();
                        }

                        for (int hi = 0; hi < hpop.getHpos().size(); hi++) {

                            Engine.tempPooledObjectCount++;
                            HPO hpoTest = (HPO) hpop.getHposNonCheck().get(hi);
                            if (hpoTest == null) continue;

                            float[] modelMatrix = hpoTest.getMatrix();


                            float dis = hpoTest.getPosition().sqrtDistance(position);
                            if (dis > maxRenderDistance)
                                continue;


                            if (!c.isVisible(vertex, modelMatrix)) {
                                continue;
                            }
                            Engine.tempRenderedPooledObjectCount++;


                            renderVertex(
                                    shaderAttributes,
                                    vertex,
                                    modelMatrix
                            );

                        }


                    }

                    if (vertexAttach != null) {
                        this.dettachVertexAttributes(vertexAttach);
                    }
                    if (emptySkeletonAttach != null) {
                        this.dettachSkeletonAttributes(emptySkeletonAttach);
                    }


                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                pass.endRender();

            }


            ProfilerV2.pop(difProfile);
            // Depth func goes back to GL_LEQUAL before the S-buffer is unbound in render, so the
            // next camera's deferred stage starts with normal depth testing.
            OGLES.glDepthFunc(OGLES.GL_LEQUAL);
        }
    }


}
