package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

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
 * Adds a violet glow over the finished frame.
 */
public class Violeta extends Filter {

    final static public String SERIALIZED_NAME = "Violeta";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    public FSQ fsq = null;

    @Expose
    public ColorINT color = new ColorINT(70, 170, 90, 255);


    public Violeta() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera camera) {
        super.posDraw(frameBuffer, camera);

        // The white texture carries the color alone; the draw waits until it is renderable.
        TextureInstance filterTexture = TextureManager.whiteTexture;
        if (filterTexture != null && filterTexture.isRenderable()) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");
            }

            // GL_SRC_ALPHA, GL_ONE
            OGLES.glBlendFunc(770, 1);
            // Additive result src*srcAlpha + dst can only brighten.
            fsq.draw(filterTexture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

            // Reset so later passes do not inherit this blend.
            BlendUtils.setNormalBlend();
        }
    }
}
