/*
 * Draws a full-frame quad over the finished picture after the base post pass, using the
 * radialFlare shader with the white texture tinted by color, blended additively. The quad covers
 * the camera's scaled rect, so it follows a camera that renders to only part of the screen.
 * Nothing is drawn until the shared white texture is renderable.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

/**
 * Adds a radial glow over the finished frame, brightest at the centre, with the radialFlare
 * shader.
 */
public class RadialFlare extends Filter {

    final static public String SERIALIZED_NAME = "RadialFlare";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    public FSQ fsq = null;

    @Expose
    public ColorINT color = new ColorINT(120, 255, 240, 200);
    /**
     * Radius of the glow, as a fraction of the frame's half diagonal.
     */
    @Expose
    public float radius = 0.8f;

    public RadialFlare() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera camera) {
        super.posDraw(frameBuffer, camera);

        // Returns before the quad is loaded, so the shader is not loaded until the white texture
        // is ready, and each frame before that skips the glow.
        if (TextureManager.whiteTexture == null || !TextureManager.whiteTexture.isRenderable()) return;
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/radialFlare");
        }

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);
        // Set after glUseProgram because glUniform writes to the program in use; radius is read on
        // every frame, so edits show at once.
        OGLES.glUniform1f(OGLES.glGetUniformLocation(mProgram, "u_radius"), radius);

        // The glow can only brighten.
        OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        fsq.draw(TextureManager.whiteTexture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null, true, mProgram);

        // Reset so later passes do not inherit the additive blend.
        BlendUtils.setNormalBlend();
    }
}
