/*
 * Bloom post-process. It renders the camera's color texture through a bloom shader into a private,
 * reduced-size frame buffer, then draws that result over the camera buffer with additive blending.
 * The number of blur directions and the quality are substituted into the fragment shader source as
 * text. updateFSQ rebuilds that source whenever either value differs from what was last
 * substituted. onDestroy releases the private frame buffer and the bloom shader program.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;

import JAVARuntime.FilterBloom;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class Bloom extends Filter {
    public static final String SERIALIZED_NAME = "Bloom";
    FilterBloom run;

    /**
     * resolution is the fraction of the camera size used for the bloom buffer. size is divided by
     * 50 before it reaches the shader.
     */
    public @Expose float resolution = 0.1f, size = 1, intensity = 1, directions = 4.0f, quality = 4.0f;

    public FrameBuffer frameBuffer = null;

    private FSQ fsq = null, toCameraFSQ = null;

    /**
     * Marked transient and not exposed, these record which directions and quality values are
     * currently baked into the shader source. Comparing against them detects edits.
     */
    private transient float loadedDirections, loadedQuality;

    public Bloom() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // The scaled size is truncated toward zero. For example, 1280x720 at resolution 0.1 gives
        // 128x72.
        int wrW = (int) (cameraFBO.getActiveWidth() * resolution), wrH = (int) (cameraFBO.getActiveHeight() * resolution);

        // Keeps each side at least 2 pixels. A 15-pixel-wide camera at 0.1 would otherwise give 1.
        wrW = Mathf.clampMin(2, wrW);
        wrH = Mathf.clampMin(2, wrH);

        // Created once at the size from the first frame. After that, bind receives the current
        // scaled size every frame.
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(wrW, wrH);
        }

        frameBuffer.bind(wrW, wrH);
        BlendUtils.setNormalBlend();

        updateFSQ();

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);
        int attributeStrength = OGLES.glGetUniformLocation(mProgram, "u_options");
        // With the defaults, the shader receives (0.02, 1).
        OGLES.glUniform2f(attributeStrength, size / 50, intensity);

        // The whole bloom buffer is cleared each frame, so no result from the previous frame
        // remains.
        OGLES.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        fsq.draw(cameraFBO.getColorTexture(), null, 1, 1, 0, 0, null, true, mProgram);

        SceneRenderer.addDebug(frameBuffer.getColorTexture());

        OGLES.glUseProgram(0);

        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        cameraFBO.bind();
        // Additive blending adds the bloom onto the scene instead of replacing it. Normal blending
        // is restored right after the draw for whatever renders next.
        BlendUtils.setAdditiveBlend();
        toCameraFSQ.draw(frameBuffer.getColorTexture(), 1, 1, 0, 0);
        BlendUtils.setNormalBlend();
    }

    /**
     * Must run before getProgram. On the first call, it loads the bloom shader and edits a clone
     * of its source. Later calls rebuild only when directions or quality have changed.
     */
    private void updateFSQ() {
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/bloom");

            fsq.shaderCode = fsq.shaderCode.clone();
            // The float is turned into text, so 4.0f replaces the placeholder with "4.0;".
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));

            loadedDirections = directions;
            loadedQuality = quality;

            // Drops the program so that no program compiled from the unedited source is kept.
            fsq.destroyProgram();
        }

        if (loadedDirections != directions || loadedQuality != quality) {
            fsq.destroyProgram();

            // The current copy no longer contains the placeholders. A fresh clone of the shader
            // manager's source is therefore fetched before substituting the new values.
            fsq.shaderCode = Engine.graphicsEngine.shaderManager.getShaderV2("Engine/FSQPos/bloom").clone();
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));

            loadedDirections = directions;
            loadedQuality = quality;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the fields makes a later preDraw recreate the buffer and shader from scratch.
        if (frameBuffer != null) {
            frameBuffer.delete();
            frameBuffer = null;
        }

        if (fsq != null) {
            fsq.destroyProgram();
            fsq = null;
        }
    }

    @Override
    public FilterBloom toJAVARuntime() {
        if (run == null) {
            return run = new FilterBloom(this);
        }

        return run;
    }
}
