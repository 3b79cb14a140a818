/*
 * Combined contrast, brightness and saturation post-process. Each frame, it uploads the three
 * values as separate uniforms and draws the camera's color texture through one shader into the
 * camera's shared filtersFBO. It then copies the result back onto the camera buffer. All three
 * adjustments take a single shader pass instead of one filter per adjustment.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;

import JAVARuntime.FilterCBS;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

public class CBS extends Filter {
    public static final String SERIALIZED_NAME = "CBS";
    FilterCBS run;

    /**
     * Defaults are contrast 1.0, brightness 0.1 and saturation 1.0. None of them is clamped here.
     */
    public @Expose float contrast = 1.0f, brightness = 0.1f, saturation = 1.0f;

    private FSQ fsq = null, toCameraFSQ = null;

    public CBS() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // The shared buffer is created lazily at the camera buffer's active size. Any filter
        // reaching this point first owns its creation.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        }

        camera.filtersFBO.bind(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        OGLES.glClear(GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/cbs");
        }

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);

        // Each value goes to its own uniform: u_con, u_bri and u_sat. A maintainer renaming one in
        // the shader must rename it here too.
        int attributeCon = OGLES.glGetUniformLocation(mProgram, "u_con");
        OGLES.glUniform1f(attributeCon, contrast);

        int attributeBri = OGLES.glGetUniformLocation(mProgram, "u_bri");
        OGLES.glUniform1f(attributeBri, brightness);

        int attributeSat = OGLES.glGetUniformLocation(mProgram, "u_sat");
        OGLES.glUniform1f(attributeSat, saturation);

        camera.filtersFBO.setNormalBlend();
        fsq.draw(cameraFBO.getColorTexture(), 1, 1, 0, 0);

        // The copy back is what makes the adjusted frame visible in the camera buffer.
        drawToCamera(cameraFBO, camera);
    }

    /**
     * Uses a second quad, loaded without a shader path, to copy filtersFBO's color into the
     * rebound camera buffer.
     */
    private void drawToCamera(FrameBuffer cameraFBO, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        cameraFBO.bind();
        OGLES.glClear(GL_DEPTH_BUFFER_BIT);

        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    @Override
    public FilterCBS toJAVARuntime() {
        if (run == null) {
            return run = new FilterCBS(this);
        }

        return run;
    }
}
