/*
 * Switches GL blending on or off and sets the blend factors through OGLES. The factor setters
 * matter only while blending is enabled, so callers pair them with enableBlend.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Utils;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

/**
 * The blend states the renderers switch between.
 */
public class BlendUtils {

    public static void enableBlend() {
        OGLES.glEnable(GLES20.GL_BLEND);
    }

    public static void disableBlend() {
        OGLES.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Alpha blending: src * srcAlpha + dst * (1 - srcAlpha).
     */
    public static void setNormalBlend() {
        // With srcAlpha 0.25 the result is 0.25 of the new color plus 0.75 of the old.
        OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Adds the source to what is there: src + dst.
     */
    public static void setAdditiveBlend() {
        OGLES.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    /**
     * Adds the source weighted by its alpha: src * srcAlpha + dst.
     */
    public static void setAdditiveTransparentBlend() {
        OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }
}
