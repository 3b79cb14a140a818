/*
 * Shared machinery for the engine's scene renderers: a subclass overrides render and calls in here
 * to bind a material's common uniforms once, then to attach, draw and detach each visible object,
 * or to draw full-screen passes over a frame buffer's outputs. Uniform uploads go through OGLES
 * and are skipped when the shader lacks the uniform (location below 0). The projection and view
 * matrices and the material id are also skipped when ShaderCache shows the same value was sent
 * last. Triangle and vertex counts build up in static totals and Engine.tempDrawCalls, and the
 * debug lists are static too, so all renderer instances share them.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers;

import android.opengl.GLES20;

import JAVARuntime.GizmoElement;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderCache;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas.Atlas;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid.InfinityGrid;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite.Lite;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.Transparent;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter.WeightPainter;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.PosTemplates;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.PerCameraRendererStatistics;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.SceneRendererStatistics;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.SkeletonAttach;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the scene renderers: what they share to bind a material's shader, attach and draw
 * vertices and keep the frame's buffers. A subclass renders the cameras in render.
 */
public class SceneRenderer {

    /**
     * Decides which renderers of a material a pass draws.
     */
    public interface Filter {
        /**
         * Returning false skips the renderer in both renderMaterialObjects and
         * prepassZOrderedMaterialObjects; batches are never passed to the filter.
         */
        boolean render(ModelRenderer modelRenderer);

        boolean render(SkinnedModelRenderer modelRenderer);
    }

    /**
     * Binds the material's values for a pass; returns the next free texture unit.
     */
    public interface BindListener {
        /**
         * Through bindMaterialAttributes, texturesCount is always 0, because setAttributes binds
         * no textures; the value returned is the next free unit.
         */
        int bind(Material material, ShaderBinder binder, Shader shader, int texturesCount, ShaderAttributes attributes, Camera camera);
    }

    /**
     * Receives the objects a z-ordered pass has to sort before drawing.
     */
    public interface PrepassListener {
        /**
         * z is the distance key computed in prepassZOrderedMaterialObjects; for batched geometry,
         * modelRenderer is null and dualFace is false.
         */
        void addElement(ModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace);

        void addElement(SkinnedModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace);
    }

    /**
     * The material shader templates, by name.
     */
    public static class ShaderTemplates {
        /**
         * Built once for each renderer instance; if two templates share a name, find returns the
         * one earlier in this list.
         */
        private final List<ShaderConstructor> constructors = new ArrayList<>(Arrays.asList(
                Lite.buildDiffuse(),
                Atlas.simpleBuild(),
                InfinityGrid.build(),
                Transparent.selfIluminBuild(),
                Transparent.standardBuild(),
                WeightPainter.build()));

        /**
         * Linear search by exact name; returns null when no template matches.
         */
        public ShaderConstructor find(String name) {
            for (ShaderConstructor constructor : constructors) {
                if (constructor.getName().equals(name)) return constructor;
            }
            return null;
        }
    }

    /**
     * Summed over the frame's draws, published to the world at its end.
     */
    public static int totalTriangles, totalVertices;

    /**
     * The buffers drawn this frame, for debug views; emptied every frame.
     */
    public static final List<FrameBuffer> DEBUG_BUFFERS = new ArrayList<>();
    public static final List<TextureInstance> DEBUG_TEXTURES = new ArrayList<>();

    public final SceneRendererStatistics statistics = new SceneRendererStatistics();
    public final PerCameraRendererStatistics perCameraStatistics = new PerCameraRendererStatistics();
    public final ShaderTemplates shaderTemplates = new ShaderTemplates();
    public final PosTemplates posTemplates = new PosTemplates();

    /**
     * A full-screen quad drawn as a four-vertex triangle strip in clip space, with corners
     * (-1,-1), (1,-1), (-1,1), (1,1), so the strip forms two triangles; the UVs put the lower-left
     * corner at (0,0).
     */
    private static final FloatBuffer FSQ_POSITIONS = floats(-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0);
    private static final FloatBuffer FSQ_UVS = floats(0, 0, 1, 0, 0, 1, 1, 1);
    /**
     * Column-major 4x4 identity, sent as the quad's model matrix so the model transform leaves its
     * vertices unchanged.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private static FloatBuffer floats(float... values) {
        // Direct, native-order memory, because GL reads client arrays outside the Java heap; at 4
        // bytes per float, the 12 quad positions take 48 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // position(0) rewinds the buffer after the put, so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    public void render(World world, List<Camera> cameras, List<Light> lights, List<MaterialReference> materials,
                       List<HPOP> hpops, List<STerrain> terrains, List<GizmoElement> gizmoElements) {
    }

    public static void addDebug(FrameBuffer frameBuffer) {
        DEBUG_BUFFERS.add(frameBuffer);
    }

    public static void addDebug(TextureInstance texture) {
        DEBUG_TEXTURES.add(texture);
    }

    /**
     * The camera's buffer for this frame: the one it had, or a new one. Binding sizes it.
     */
    public FrameBuffer initFrameBuffer(int screenWidth, int screenHeight, int width, int height, int renderPercentage,
                                       FrameBuffer previous, int outputs, boolean depth) {
        // When a previous buffer exists it is returned unchanged; only without one is a new buffer
        // made, with the given size, percentage, output count and depth flag.
        if (previous != null) return previous;
        return new FrameBuffer(width, height, renderPercentage, outputs, depth);
    }

    /**
     * Binds texture to the given unit and points the sampler at location to it; the white texture
     * stands in for one that isn't renderable. Returns the next free unit.
     */
    public static int bindTexture(int unit, TextureInstance texture, int location) {
        // A shader without this sampler uses no unit, so the count is returned unchanged.
        if (location < 0) return unit;
        // If the white texture is not renderable either, the unit is bound to texture 0 below.
        if (!TextureInstance.isRenderable(texture)) texture = TextureManager.whiteTexture;
        // The unit has to be activated before binding, because glBindTexture acts on the active
        // unit.
        OGLES.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        if (TextureInstance.isRenderable(texture)) {
            texture.bind();
        } else {
            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        // The sampler takes the unit index, not the texture name. Example: unit 2 activates
        // GL_TEXTURE0 + 2, sets the sampler to 2 and returns 3.
        OGLES.glUniform1i(location, unit);
        return unit + 1;
    }

    public void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix,
                             ShaderAttributes attributes, ShaderCache cache) {
        // Projection and view are sent again only when they differ element by element from the
        // cached copies, and each upload refreshes its copy; the cache arrays need room for 16
        // floats.
        if (attributes.u_PMatrix >= 0 && !Arrays.equals(cache.lastSentProjectionMatrix, frustumMatrix)) {
            OGLES.glUniformMatrix4fv(attributes.u_PMatrix, 1, false, frustumMatrix, 0);
            System.arraycopy(frustumMatrix, 0, cache.lastSentProjectionMatrix, 0, 16);
        }
        if (attributes.u_VMatrix >= 0 && !Arrays.equals(cache.lastSentViewMatrix, viewMatrix)) {
            OGLES.glUniformMatrix4fv(attributes.u_VMatrix, 1, false, viewMatrix, 0);
            System.arraycopy(viewMatrix, 0, cache.lastSentViewMatrix, 0, 16);
        }
        // The inverse matrices have no cache and are sent on every call.
        if (attributes.u_IPMatrix >= 0) OGLES.glUniformMatrix4fv(attributes.u_IPMatrix, 1, false, iFrustumMatrix, 0);
        if (attributes.u_IVMatrix >= 0) OGLES.glUniformMatrix4fv(attributes.u_IVMatrix, 1, false, iViewMatrix, 0);
    }

    /**
     * The uniforms every material shader shares: matrices, camera, planes and the object index.
     * Returns the next free texture unit after texturesCount.
     */
    public int setAttributes(float[] viewMatrix, float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix,
                             Vector3 cameraPosition, Shader shader, Material material, ShaderAttributes attributes,
                             ShaderCache cache, float near, float far, int materialId, int texturesCount) {
        bindMatrixes(viewMatrix, iViewMatrix, frustumMatrix, iFrustumMatrix, attributes, cache);
        if (attributes.u_cameraPosition >= 0)
            OGLES.glUniform3f(attributes.u_cameraPosition, cameraPosition.getX(), cameraPosition.getY(), cameraPosition.getZ());
        if (attributes.u_near >= 0) OGLES.glUniform1f(attributes.u_near, near);
        if (attributes.u_far >= 0) OGLES.glUniform1f(attributes.u_far, far);
        // The material id is cached like the matrices, so consecutive objects of one material send
        // it only once; it is uploaded as a float.
        if (attributes.u_matID >= 0 && cache.lastSentMatID != materialId) {
            OGLES.glUniform1f(attributes.u_matID, materialId);
            cache.lastSentMatID = materialId;
        }
        // Animation is set to 0 for every object drawn through this path, while
        // renderMaterialObjects attaches an empty skeleton.
        if (attributes.u_enableAnim >= 0) OGLES.glUniform1f(attributes.u_enableAnim, 0f);
        // No textures are bound here, so the count passes through unchanged.
        return texturesCount;
    }

    public int bindMaterialAttributes(Material material, Camera camera, Vector3 cameraPosition, float[] viewMatrix,
                                      float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix, Shader shader,
                                      ShaderAttributes attributes, ShaderBinder binder, ShaderCache cache, int materialId,
                                      float near, float far, BindListener bindListener) {
        // Starts at unit 0, then lets the listener bind the material's own values and textures,
        // and returns the unit where it stopped.
        int textures = setAttributes(viewMatrix, iViewMatrix, frustumMatrix, iFrustumMatrix, cameraPosition, shader,
                material, attributes, cache, near, far, materialId, 0);
        return bindListener.bind(material, binder, shader, textures, attributes, camera);
    }

    /**
     * Draws the material's renderers of this frame that the filter accepts and the camera may see,
     * then its batches. The material's values are bound once, before the first draw, unless
     * already set.
     */
    public void renderMaterialObjects(Material material, Camera camera, Vector3 cameraPosition, float[] viewMatrix,
                                      float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix, Shader shader,
                                      ShaderAttributes attributes, ShaderBinder binder, ShaderCache cache,
                                      boolean materialAttributesSetted, int materialId, float near, float far,
                                      BindListener bindListener, Filter filter) {
        // One index covers both sources: 0 to count-1 are this frame's renderers and count to
        // count+bakes-1 are batches. Example: 3 renderers and 2 bakes give i from 0 to 4, and i =
        // 3 reads bake 0.
        int count = material.frameMRCount();
        int bakes = material.batcher.bakeVertexCount();
        for (int i = 0; i < count + bakes; i++) {
            Vertex vertex;
            float[] matrix;
            boolean dualFace = false;
            if (i < count) {
                ModelRenderer renderer = material.frameMRAt(i);
                // Null slots and renderers the filter rejects are skipped before any GL work.
                if (renderer == null || !filter.render(renderer)) continue;
                vertex = renderer.getVertex();
                if (vertex == null) continue;
                matrix = renderer.getRenderMatrix();
                // Renderers with frustum testing disabled are drawn even when outside the camera's
                // view; batches are always tested.
                if (!renderer.isDisableGraphicsFovTesting() && !camera.isVisible(vertex, matrix)) continue;
                dualFace = renderer.dualFaceRenderer;
            } else {
                vertex = material.batcher.getRenderableBake(i - count);
                matrix = material.batcher.getRenderableBakeMatrix(i - count);
                if (vertex == null || !camera.isVisible(vertex, matrix)) continue;
            }
            // Binding waits for the first object actually drawn, so a material with nothing
            // visible uploads no uniforms; the flag is a parameter, so the caller's own value
            // stays unchanged.
            if (!materialAttributesSetted) {
                bindMaterialAttributes(material, camera, cameraPosition, viewMatrix, iViewMatrix, frustumMatrix,
                        iFrustumMatrix, shader, attributes, binder, cache, materialId, near, far, bindListener);
                materialAttributesSetted = true;
            }
            // Each draw attaches the vertex data and an empty skeleton and detaches both right
            // afterwards, so nothing stays enabled for the next object.
            VertexAttach vertexAttach = attachVertexAttributes(vertex, attributes);
            SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(attributes);
            // Culling is turned off only around this one draw for dual-face renderers and turned
            // back on right after it.
            if (dualFace) OGLES.glDisable(GLES20.GL_CULL_FACE);
            renderVertex(attributes, vertex, matrix);
            if (dualFace) OGLES.glEnable(GLES20.GL_CULL_FACE);
            dettachVertexAttributes(vertexAttach);
            dettachSkeletonAttributes(skeletonAttach);
        }
    }

    /**
     * Hands the material's visible renderers that the filter accepts, and its batches (with no
     * renderer), to the listener, with their squared distance to the camera as z.
     */
    public void prepassZOrderedMaterialObjects(Material material, Camera camera, Filter filter, PrepassListener listener) {
        Vector3 cameraPosition = camera.getRenderCameraPosition();
        int count = material.frameMRCount();
        for (int i = 0; i < count; i++) {
            ModelRenderer renderer = material.frameMRAt(i);
            if (renderer == null || !filter.render(renderer)) continue;
            Vertex vertex = renderer.getVertex();
            if (vertex == null) continue;
            float[] matrix = renderer.getRenderMatrix();
            if (!renderer.isDisableGraphicsFovTesting() && !camera.isVisible(vertex, matrix)) continue;
            // The position comes from the translation part of the column-major render matrix,
            // elements 12, 13 and 14.
            float z = cameraPosition.sqrtDistance(matrix[12], matrix[13], matrix[14]);
            listener.addElement(renderer, material, vertex, matrix, z, renderer.dualFaceRenderer);
        }
        for (int i = 0; i < material.batcher.bakeVertexCount(); i++) {
            Vertex vertex = material.batcher.getRenderableBake(i);
            float[] matrix = material.batcher.getRenderableBakeMatrix(i);
            if (vertex == null || !camera.isVisible(vertex, matrix)) continue;
            // For a batch, the bounding-box center is added to the translation only, without
            // applying the matrix's rotation or scale.
            Vector3 center = vertex.getBoundingBox().getCenter(new Vector3());
            float z = cameraPosition.sqrtDistance(matrix[12] + center.getX(), matrix[13] + center.getY(), matrix[14] + center.getZ());
            // The cast selects the ModelRenderer overload, because a bare null would match both
            // addElement methods.
            listener.addElement((ModelRenderer) null, material, vertex, matrix, z, false);
        }
    }

    public VertexAttach attachVertexAttributes(Vertex vertex, ShaderAttributes attributes) {
        return VertexAttach.attach(vertex, attributes);
    }

    public void dettachVertexAttributes(VertexAttach attach) {
        // Accepts null and does nothing in that case.
        if (attach != null) attach.detach();
    }

    public SkeletonAttach attachEmptySkeletonAttributes(ShaderAttributes attributes) {
        return SkeletonAttach.attachEmpty(attributes);
    }

    public void dettachSkeletonAttributes(SkeletonAttach attach) {
        if (attach != null) attach.detach();
    }

    /**
     * Draws the attached vertex's triangles.
     */
    public void renderVertex(Vertex vertex) {
        // A vertex without triangle data draws nothing and adds nothing to the counters.
        if (vertex.getTriangles() == null) return;
        int triangles = vertex.getTrianglesCount();
        // When limited, at most getMaxTriangles are drawn and counted. Example: 500 triangles
        // limited to 200 draw 200 and add 200 to totalTriangles.
        if (vertex.isTrianglesLimited()) triangles = Math.min(triangles, vertex.getMaxTriangles());
        vertex.getTriangles().drawElements(GLES20.GL_TRIANGLES, triangles);
        totalTriangles += triangles;
        // Vertices are counted in full even when the triangles are limited.
        totalVertices += vertex.getVerticesCount();
        Engine.tempDrawCalls++;
    }

    /**
     * Draws the attached vertex placed by modelMatrix.
     */
    public void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix) {
        // The model matrix is sent on every draw, with no cache check.
        if (attributes.u_MMatrix >= 0) OGLES.glUniformMatrix4fv(attributes.u_MMatrix, 1, false, modelMatrix, 0);
        renderVertex(vertex);
    }

    /**
     * Points the shader's inputs at the buffer's color outputs (u_In0..3) and its depth (u_depthIn).
     */
    public int bindGBufferHasInput(FrameBuffer buffer, ShaderAttributes attributes, int texturesCount) {
        // Inputs are filled in order, up to the smaller of four and the buffer's output count: a
        // buffer with 6 outputs binds only inputs 0 to 3, and one with 2 outputs binds u_In0 and
        // u_In1.
        int[] inputs = {attributes.u_In0, attributes.u_In1, attributes.u_In2, attributes.u_In3};
        for (int i = 0; i < inputs.length && i < buffer.getOutputs(); i++) {
            // Units advance only for inputs the shader declares, because bindTexture returns the
            // unit unchanged for a missing sampler.
            texturesCount = bindTexture(texturesCount, buffer.getColorTexture(i), inputs[i]);
        }
        // Depth goes on the next free unit after the color inputs.
        if (buffer.getDepth() != null) {
            texturesCount = bindTexture(texturesCount, buffer.getDepth(), attributes.u_depthIn);
        }
        return texturesCount;
    }

    /**
     * Draws a quad over the whole target with the bound shader.
     */
    public void drawFSQ(ShaderAttributes attributes) {
        if (attributes.u_MMatrix >= 0) OGLES.glUniformMatrix4fv(attributes.u_MMatrix, 1, false, IDENTITY, 0);
        if (attributes.a_vertice >= 0) {
            OGLES.glEnableVertexAttribArray(attributes.a_vertice);
            OGLES.glVertexAttribPointer(attributes.a_vertice, 3, GLES20.GL_FLOAT, false, 0, FSQ_POSITIONS);
        }
        if (attributes.a_uv >= 0) {
            OGLES.glEnableVertexAttribArray(attributes.a_uv);
            OGLES.glVertexAttribPointer(attributes.a_uv, 2, GLES20.GL_FLOAT, false, 0, FSQ_UVS);
        }
        // Drawn with glDrawArrays, so no index buffer is needed; the position and UV pointers
        // above are client arrays, which are read only while no array buffer is bound.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        Engine.tempDrawCalls++;
        // The arrays are disabled again so that later draws do not read these pointers.
        if (attributes.a_vertice >= 0) OGLES.glDisableVertexAttribArray(attributes.a_vertice);
        if (attributes.a_uv >= 0) OGLES.glDisableVertexAttribArray(attributes.a_uv);
    }

    /**
     * Leaves no array or index buffer bound, so client-side arrays are read again.
     */
    public void unbindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
