/*
 * Applies a contrast shader to a camera's rendered image. It draws the current frame buffer's
 * color texture into the camera's filtersFBO with the u_strength uniform set, then copies
 * filtersFBO back into the current frame buffer through a second, shader-less full-screen quad.
 * The shader quad and the copy quad are each created on first use and kept for later frames.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterContrast;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

public class Contrast extends Filter {
    final static public String SERIALIZED_NAME = "Contrast";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Passed to the shader unscaled as u_strength.
     */
    @Expose
    public float strength = 1f;


    private FSQ fsq = null;

    public Contrast() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void preDraw(FrameBuffer currentFrameBuffer, Camera camera) {
        super.preDraw(currentFrameBuffer, camera);

        // Whichever filter of this camera runs first creates filtersFBO at the current active
        // size, and later filters reuse it.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        }

        camera.filtersFBO.bind(currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/contrast");
        }


        int mProgram = fsq.getProgram();

        OGLES.glUseProgram(mProgram);

        int strengthLocation = OGLES.glGetUniformLocation(mProgram, "u_strength");
        OGLES.glUniform1f(strengthLocation, strength);

        camera.filtersFBO.setNormalBlend();
        fsq.draw(currentFrameBuffer.getColorTexture(), 1f, 1f, 0f, 0f);
        drawToCamera(currentFrameBuffer, camera);
    }

    private FSQ toCameraFSQ = null;

    private void drawToCamera(FrameBuffer currentFrameBuffer, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        // Rebinding the current frame buffer sends the copy of filtersFBO's color back into the
        // image this filter read from.
        currentFrameBuffer.bind();
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1f, 1f, 0f, 0f);
    }

    FilterContrast run;

    @Override
    public FilterContrast toJAVARuntime() {
        // The runtime wrapper is created on the first call and the same instance is returned on
        // every later call.
        if (run == null) {
            run = new FilterContrast(this);
            return run;
        }
        return run;
    }
}
