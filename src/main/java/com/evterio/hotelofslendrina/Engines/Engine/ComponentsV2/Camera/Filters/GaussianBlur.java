/*
 * Blurs a camera's rendered image with a shader whose direction and quality counts are written
 * into the fragment source as literals rather than passed as uniforms. preDraw derives a strength
 * from size and intensity and renders the current frame buffer's color texture through the blur
 * shader into the camera's filtersFBO. drawToCamera then copies that result back into the current
 * frame buffer. Changing directions or quality rebuilds the shader from a fresh copy of the stored
 * source.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterGaussianBlur;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

public class GaussianBlur extends Filter {

    final static public String SERIALIZED_NAME = "GaussianBlur";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Expose
    public float size = 1.0f;
    @Expose
    public float intensity = 1.0f;

    @Expose
    public float directions = 4f;
    @Expose
    public float quality = 6f;
    /**
     * These hold the directions and quality last written into the shader source and are compared
     * each frame to detect edits. Being transient, they are skipped by serialization.
     */
    private transient float loadedDirections, loadedQuality;

    private FSQ fsq = null;

    public GaussianBlur() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void preDraw(FrameBuffer currentFrameBuffer, Camera camera) {
        super.preDraw(currentFrameBuffer, camera);
        // With the defaults of size 1 and intensity 1, this gives 1/32 = 0.03125. A zero or
        // negative result returns early and leaves the frame unblurred.
        float strength = (size * intensity) / 32f;
        if (strength <= 0.0) {
            return;
        }

        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        }

        camera.filtersFBO.bind(currentFrameBuffer.getActiveWidth(), currentFrameBuffer.getActiveHeight());
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/blur");
            // Edits go into a clone, so the shader code object that load attached is not changed
            // itself.
            fsq.shaderCode = fsq.shaderCode.clone();
            // The placeholders become Java float strings, so the default directions of 4 is
            // written as 4.0; and the default quality of 6 as 6.0;.
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));
            loadedDirections = directions;
            loadedQuality = quality;
            // The program is destroyed after the edit, so any program built from the unedited
            // source is discarded.
            fsq.destroyProgram();
        }

        // Rebuild the shader when the baked-in blur settings change
        if(loadedDirections != directions || loadedQuality != quality){
            fsq.destroyProgram();

            // Rebuilding starts from a fresh clone of the stored blur shader, because the current
            // source no longer contains the placeholders to replace.
            fsq.shaderCode = Engine.graphicsEngine.shaderManager.getShaderV2("Engine/FSQPos/blur").clone();
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));
            loadedDirections = directions;
            loadedQuality = quality;
        }


        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);

        int strengthLocation = OGLES.glGetUniformLocation(mProgram, "u_strength");
        OGLES.glUniform1f(strengthLocation, strength);

        camera.filtersFBO.setNormalBlend();
        fsq.draw(currentFrameBuffer.getColorTexture(), 1f, 1f, 0, 0);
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
        // Drawing filtersFBO's color into the rebound current frame buffer puts the blurred image
        // where the camera reads it.
        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1f, 1f, 0, 0);
    }

    FilterGaussianBlur run;

    @Override
    public FilterGaussianBlur toJAVARuntime() {
        // The runtime wrapper is created on the first call and the same instance is returned on
        // every later call.
        if (run == null) {
            run = new FilterGaussianBlur(this);
            return run;
        }
        return run;
    }
}
