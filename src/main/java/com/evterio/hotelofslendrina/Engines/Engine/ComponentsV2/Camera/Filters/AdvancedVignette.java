/*
 * Vignette post-process. It draws the camera's color texture through a vignette shader into the
 * camera's shared filtersFBO, then copies that image back onto the camera's frame buffer. Later
 * work that reads the camera buffer therefore sees the vignetted frame. intensity, start and fade
 * are packed into one three-component uniform.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;

import JAVARuntime.FilterAdvancedVignette;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class AdvancedVignette extends Filter {
    public static final String SERIALIZED_NAME = "AdvancedVignette";
    FilterAdvancedVignette run;

    public @Expose float intensity = 0.8f;
    /**
     * setStart and setFade clamp to the range 0..2. Direct writes to these public fields, and
     * values restored by Gson, skip that clamp.
     */
    public @Expose float start = 0.7f;
    public @Expose float fade = 0.5f;

    private FSQ fsq = null, toCameraFSQ = null;

    public AdvancedVignette() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        super.preDraw(cameraFBO, camera);

        // With zero or negative intensity, nothing is bound or drawn, and the camera buffer keeps
        // its image unchanged.
        if (intensity <= 0) {
            return;
        }

        // filtersFBO lives on the camera, so the first filter that needs it creates it. Later
        // filters reuse it and rebind it each frame at the camera buffer's current active size.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());
        }

        camera.filtersFBO.bind(cameraFBO.getActiveWidth(), cameraFBO.getActiveHeight());

        OGLES.glClear(GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/vignette");
        }

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);

        int attributeStrength = OGLES.glGetUniformLocation(mProgram, "u_options");
        // Start and the fade end are halved before upload. With the defaults (0.8, 0.7, 0.5), the
        // uniform becomes (0.8, 0.35, 0.6).
        OGLES.glUniform3f(attributeStrength, intensity, start / 2, (start + fade) / 2);

        camera.filtersFBO.setNormalBlend();
        fsq.draw(cameraFBO.getColorTexture(), 1, 1, 0, 0);

        // Copying back is required because the vignetted image exists only in filtersFBO until
        // this point.
        drawToCamera(cameraFBO, camera);
    }

    /**
     * Uses a second quad, loaded without a shader path, that only copies filtersFBO's color
     * texture into the rebound camera buffer.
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
    public FilterAdvancedVignette toJAVARuntime() {
        if (run == null) {
            return run = new FilterAdvancedVignette(this);
        }

        return run;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = Mathf.clamp(0, start, 2);
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = Mathf.clamp(0, fade, 2);
    }
}
