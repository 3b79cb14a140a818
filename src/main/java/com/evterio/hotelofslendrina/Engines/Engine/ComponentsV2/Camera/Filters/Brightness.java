/*
 * Brightness post-process. It draws the camera's color texture through a brightness shader, driven
 * by the single strength value, into the camera's shared filtersFBO, then copies the result back
 * onto the camera buffer. Unlike AdvancedVignette, it runs every frame even when strength is zero.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;

import JAVARuntime.FilterBrightness;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

public class Brightness extends Filter {
    public static final String SERIALIZED_NAME = "Brightness";
    FilterBrightness run;

    public @Expose float strength = 0.1f;

    private FSQ fsq = null, toCameraFSQ = null;

    public Brightness() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // The first filter that needs filtersFBO creates it on the camera at the camera buffer's
        // size, and other filters reuse it.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        }

        // Rebinding with the current active size each frame keeps the shared buffer sized to the
        // camera.
        camera.filtersFBO.bind(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        OGLES.glClear(GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/brightness");
        }

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);

        int attributeStrength = OGLES.glGetUniformLocation(mProgram, "u_strength");
        // strength is uploaded unchanged. The default of 0.1 reaches u_strength as 0.1.
        OGLES.glUniform1f(attributeStrength, strength);

        camera.filtersFBO.setNormalBlend();

        fsq.draw(cameraFBO.getColorTexture(), 1,1, 0,0);

        // Writing back is needed because the adjusted image exists only in filtersFBO until now.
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
    public FilterBrightness toJAVARuntime() {
        if (run == null) {
            return run = new FilterBrightness(this);
        }

        return run;
    }
}
