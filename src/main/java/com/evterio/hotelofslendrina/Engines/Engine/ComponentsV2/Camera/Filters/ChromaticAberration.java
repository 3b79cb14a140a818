/*
 * Applies a full-screen chromatic aberration pass to a camera's rendered image in two steps.
 * preDraw renders the current frame buffer's color texture through the chromatic aberration shader
 * into the camera's filtersFBO. drawToCamera then copies that result back into the current frame
 * buffer with a plain full-screen quad. The filtersFBO is stored on the camera, so whichever of
 * the camera's filters runs first creates it and later ones reuse it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterChromaticAberration;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

public class ChromaticAberration extends Filter {

    final static public String SERIALIZED_NAME = "ChromaticAberration";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Serialized strength, divided by 100 before it reaches the shader, so the default 1.0 is sent
     * as 0.01.
     */
    @Expose
    public float intensity = 1.0f;


    private FSQ fsq = null;

    public ChromaticAberration() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void preDraw(FrameBuffer currentFrameBuffer, Camera camera) {
        super.preDraw(currentFrameBuffer, camera);

        // The shader quad is built lazily on the first frame and built again after onDestroy has
        // cleared it.
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/chromaticAberration");
        }

        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        }

        camera.filtersFBO.bind(currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);

        int u_sizeHandle = OGLES.glGetUniformLocation(mProgram, "u_size");
        // glGetUniformLocation returns -1 when the shader has no active uniform of that name, so
        // the upload is skipped in that case.
        if (u_sizeHandle >= 0) {
            OGLES.glUniform2f(u_sizeHandle, currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        }

        int u_intensityHandle = OGLES.glGetUniformLocation(mProgram, "u_intensity");
        if (u_intensityHandle >= 0) {
            OGLES.glUniform1f(u_intensityHandle, intensity / 100f);
        }

        BlendUtils.setNormalBlend();
        fsq.draw(currentFrameBuffer.getColorTexture(), 1f, 1f, 0f, 0f);
        // The copy back has to follow the shader draw, because it reads the filtersFBO color
        // texture that this draw just filled.
        drawToCamera(currentFrameBuffer, camera);
    }

    private FSQ toCameraFSQ = null;

    private void drawToCamera(FrameBuffer currentFrameBuffer, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        currentFrameBuffer.bind();
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1f, 1f, 0f, 0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fsq != null) {
            fsq.destroyProgram();
            fsq = null;
        }
    }

    FilterChromaticAberration run;

    @Override
    public FilterChromaticAberration toJAVARuntime() {
        // The runtime wrapper is created on the first call and the same instance is returned on
        // every later call.
        if (run == null) {
            run = new FilterChromaticAberration(this);
            return run;
        }
        return run;
    }
}
