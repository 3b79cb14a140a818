/*
 * Darkens the frame towards its edges in preDraw, or brightens it with a negative sign. The camera
 * FBO's color goes through the vignette shader into the camera's shared filtersFBO, and a second
 * plain quad then copies it back into the camera FBO. Only intensity is saved; the start and end
 * of the falloff are fixed at 0.35 and 0.6. Each filter on a camera therefore reads what the
 * previous one wrote.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

/**
 * Darkens the frame towards its edges, with the vignette shader at fixed settings.
 */
public class Vignette extends Filter {
    public static final String SERIALIZED_NAME = "Vignette";

    /**
     * Scaled by sign on every draw, so one saved value serves both this class and its subclasses.
     */
    public @Expose float intensity = 0.6f;

    private FSQ fsq = null, toCameraFSQ = null;
    private final String title;
    /**
     * Fixed at construction: 1 for Vignette, -1 from VignetteAverse.
     */
    private final float sign;

    public Vignette() {
        this(SERIALIZED_NAME, 1);
    }

    /**
     * A negative sign makes the vignette add light instead of taking it away.
     */
    protected Vignette(String serializedName, float sign) {
        super(serializedName);
        this.title = serializedName;
        this.sign = sign;
    }

    @Override
    public String getTittle() {
        return title;
    }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // Shared with the other filters on this camera; the first filter that draws creates it.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        }

        // filtersFBO keeps the size it was made with, but each bind is given the camera FBO's
        // current active size.
        camera.filtersFBO.bind(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        OGLES.glClear(GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/vignette");
        }

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);

        // Packed as (intensity, start, end) of the darkening, from the centre (0) to a corner.
        OGLES.glUniform3f(OGLES.glGetUniformLocation(mProgram, "u_options"), sign * intensity, 0.35f, 0.6f);

        camera.filtersFBO.setNormalBlend();
        // Samples the camera FBO's color while filtersFBO is the target, so the pass never reads
        // the buffer it writes.
        fsq.draw(cameraFBO.getColorTexture(), 1, 1, 0, 0);

        // Copies the result back so the next filter reads it from the camera FBO.
        drawToCamera(cameraFBO, camera);
    }

    private void drawToCamera(FrameBuffer cameraFBO, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        cameraFBO.bind();
        OGLES.glClear(GL_DEPTH_BUFFER_BIT);

        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }
}
