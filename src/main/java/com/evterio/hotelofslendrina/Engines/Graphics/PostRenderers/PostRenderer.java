/*
 * Base for passes that run after the scene is rendered. On every call, internalPrepareRender
 * records the screen size and the SceneRenderer; on its first call only, it also builds the fill
 * and buffer-clone post-processing shaders and then calls start. Subclasses override start and
 * render and use the helpers here, most of which forward to SceneRenderer, to bind frame buffers,
 * draw full-screen quads and render vertices. internalPrepareRender must run before fillBuffer,
 * cloneBuffer or createFrameBuffer, because those read the shaders and screen size it stores.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers;

import android.opengl.GLES30;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.PostProcessing;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;

import java.util.List;

public class PostRenderer {
    public SceneRenderer sceneRenderer;
    public int screenW;
    public int screenH;
    /**
     * Holds the width, height and render percentage that bind uses; setRect fills it.
     */
    public final Rect rect = new Rect();
    public Camera camera;
    public FrameBuffer GBuffer;
    public FrameBuffer SBuffer;
    /**
     * Guards the one-time shader setup and the start call in internalPrepareRender.
     */
    private boolean started = false;

    /**
     * Stays null until the first internalPrepareRender, so fillBuffer throws if it is called
     * earlier.
     */
    private PostProcessing fillShader;
    private PostProcessing bufferCloneShader;

    public void internalPrepareRender(SceneRenderer sceneRenderer, final int w, final int h) {
        this.screenW = w;
        this.screenH = h;
        this.sceneRenderer = sceneRenderer;

        // Only the first call builds shaders; a later call with a different SceneRenderer updates
        // the field but keeps the shaders built from the first one's templates.
        if (!started) {
            fillShader = PostProcessing.build(sceneRenderer.posTemplates.fill);
            bufferCloneShader = PostProcessing.build(sceneRenderer.posTemplates.bufferClone);

            start(sceneRenderer);
            started = true;
        }
    }

    public void start(SceneRenderer sceneRenderer ){}
    public void render(SceneRenderer sceneRenderer,Camera camera, float[] viewMatrix, float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix, List<Light> lights, List<HPOP> hpops, List<MaterialReference> materials, World world) {}
    /**
     * The shorter overloads default to one output and a depth attachment.
     */
    public FrameBuffer createFrameBuffer(int w, int h, int rp) { return createFrameBuffer(w,h,rp,1,true);}
    public FrameBuffer createFrameBuffer(int w, int h, int rp, int outputs) { return createFrameBuffer(w,h,rp,outputs,true);}
    /**
     * Creates the buffer, binds it, clears it to transparent black, marks it clear, and then
     * unbinds it back to the stored screen size.
     */
    public FrameBuffer createFrameBuffer(int w, int h, int rp, int outputs, boolean depthAttach) {
        FrameBuffer frameBuffer = new FrameBuffer(w,h,rp,outputs,depthAttach);

        frameBuffer.bind(w,h,rp);
        OGLES.glClearColor(0f,0f,0f,0f);
        // Depth is cleared only when a depth attachment exists.
        if(depthAttach) OGLES.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        else OGLES.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        frameBuffer.isClear = true;
        frameBuffer.unbind(screenW, screenH);

        return frameBuffer;
    }
    public void bind(FrameBuffer frameBuffer) {
        // Uses rect's size and percentage, not the size the buffer was created with.
        frameBuffer.bind(rect.w,rect.h,rect.renderPercentage);
    }
    /**
     * Scales the render percentage and truncates it; for example, renderPercentage 75 with
     * percentage 0.5 gives 37.5, which the int cast turns into 37.
     */
    public void bind(FrameBuffer frameBuffer, float percentage) {
        frameBuffer.bind(rect.w,rect.h, (int) (rect.renderPercentage*percentage));
    }
    public void unbind(FrameBuffer frameBuffer) { frameBuffer.unbind(screenW,screenH); }
    public int bindGBufferHasInput(FrameBuffer buffer, ShaderAttributes sha, int SHANDER_TEXTURE_QUANTITY) { return sceneRenderer.bindGBufferHasInput(buffer,sha,SHANDER_TEXTURE_QUANTITY); }
    public void drawFSQ(ShaderAttributes sha) { sceneRenderer.drawFSQ(sha);}
    public VertexAttach bindVertex(ShaderAttributes sShader, Vertex vertex) { return sceneRenderer.attachVertexAttributes(vertex,sShader); }
    public void unbindVertex(VertexAttach attachment) {sceneRenderer.dettachVertexAttributes(attachment);}
    public void renderVertex(Vertex vertex) {sceneRenderer.renderVertex(vertex);}
    public void renderVertex(ShaderAttributes shaderAttributes,Vertex vertex, float[] modelMatrix) { sceneRenderer.renderVertex(shaderAttributes,vertex,modelMatrix);}
    /**
     * Draws textureIn into dest as a full-screen quad using the fill shader.
     */
    public void fillBuffer(FrameBuffer dest, TextureInstance textureIn) {
        bind(dest);
        // dest is cleared even when prepareRender fails and nothing gets drawn.
        OGLES.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        RenderPass renderPass = fillShader.renderPass;
        ShaderBinder shaderBinder = fillShader.shaderBinder;

        if(renderPass.prepareRender()) {
            // Any exception or error is printed rather than propagated, so endRender and unbind
            // still run.
            try {
                // The null check throws inside the try, so a missing binder is only logged.
                if(shaderBinder == null) throw new NullPointerException("Shader binder can't be null");

                renderPass.bindShader();

                final ShaderAttributes sha = renderPass.getShaderAttributes();
                // The returned cache is not used here.
                renderPass.getShaderCache();

                // Counts texture units, starting from unit 0.
                int SHANDER_TEXTURE_QUANTITY = 0;
                // Binds only when the shader declares the uniform (location >= 0); the return
                // value is not kept because no second texture follows.
                if(sha.u_textureIn >= 0) SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY++,textureIn,sha.u_textureIn);

                drawFSQ(sha);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        }

        // Restores the screen-size viewport whether or not drawing happened.
        unbind(dest);
    }
    /**
     * Same flow as fillBuffer, but with the clone shader, and it also binds a depth texture.
     */
    public void cloneBuffer(FrameBuffer dest, TextureInstance textureIn,TextureInstance textureDepth) {
        bind(dest);
        OGLES.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        RenderPass renderPass = bufferCloneShader.renderPass;
        ShaderBinder shaderBinder = bufferCloneShader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (shaderBinder == null) throw new NullPointerException("Shader binder can't be null");

                renderPass.bindShader();

                final ShaderAttributes sha = renderPass.getShaderAttributes();
                renderPass.getShaderCache();

                int SHANDER_TEXTURE_QUANTITY = 0;
                // The return value becomes the unit for the depth texture, so color and depth land
                // on different units when both uniforms exist.
                if (sha.u_textureIn >= 0) SHANDER_TEXTURE_QUANTITY = SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY,textureIn, sha.u_textureIn);
                // If the shader has no u_textureIn, the counter stays 0 and depth goes to unit 0.
                if (sha.u_depthIn >= 0) SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, textureDepth, sha.u_depthIn);

                drawFSQ(sha);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        }

        unbind(dest);
    }
    /**
     * Must be called before bind, which reads rect.
     */
    public void setRect(int w, int h, int rp) { rect.set(w,h,rp); }
}
