/*
 * Base for the fixed-color presets. A subclass passes its serialized name, default color and blend
 * mode once, and posDraw lays a quad over the camera's scaled rect with the white texture tinted
 * by color. Multiply mode uses GL_DST_COLOR, GL_ZERO, so a channel at half strength halves that
 * channel of the frame. Additive mode uses GL_SRC_ALPHA, GL_ONE, so a color with zero alpha
 * changes nothing. Blending goes back to normal after each draw.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

/**
 * Draws one color over the finished frame, either multiplied with it (white keeps the frame) or
 * added to it (it can only brighten).
 */
public abstract class TintFilter extends Filter {

    public FSQ fsq = null;

    /**
     * Exposed to serialization, unlike title and multiply, which only the subclass constructor
     * sets.
     */
    @Expose
    public ColorINT color;

    private final String title;
    private final boolean multiply;

    protected TintFilter(String serializedName, ColorINT color, boolean multiply) {
        super(serializedName);
        this.title = serializedName;
        this.color = color;
        this.multiply = multiply;
    }

    @Override
    public String getTittle() {
        return title;
    }

    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera camera) {
        super.posDraw(frameBuffer, camera);

        // The white texture carries the color alone; the draw waits until it is renderable.
        TextureInstance filterTexture = TextureManager.whiteTexture;
        // When the white texture is missing or not yet renderable, the frame is left untouched and
        // no quad is loaded; the check repeats every frame.
        if (filterTexture != null && filterTexture.isRenderable()) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");
            }

            if (multiply) {
                // src*dst
                OGLES.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
            } else {
                // src*srcAlpha + dst
                OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }
            fsq.draw(filterTexture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

            // Reset so later passes do not inherit this blend.
            BlendUtils.setNormalBlend();
        }
    }
}
