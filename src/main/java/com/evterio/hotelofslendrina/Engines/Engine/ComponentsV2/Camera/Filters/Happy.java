/*
 * Overlays the fixed happy texture from the engine assets on the camera's scaled screen rectangle
 * after the scene is drawn, tinted by the serialized color. The texture and its full-screen quad
 * are each loaded once on first use and then reused on every frame.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;

import JAVARuntime.FilterHappy;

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

public class Happy extends Filter {

    final static public String SERIALIZED_NAME = "Happy";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    static public String filterTextureAddress = "@@ASSET@@/Engine/Filters/happy.jpg";
    public TextureInstance filterTexture;

    public FSQ fsq = null;

    @Expose
    public ColorINT color = new ColorINT(45, 255, 255, 255);


    public Happy() {
        super(SERIALIZED_NAME);
    }


    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera camera) {
        super.posDraw(frameBuffer, camera);

        // The load is attempted only while filterTexture is null, so a successful load happens
        // once per instance.
        if (filterTexture == null) {
            filterTexture = TextureManager.tryLoadTexture(filterTextureAddress);
        }

        if (filterTexture.isRenderable()) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");
            }

            // The source, scaled by its alpha, is added to an unchanged destination, so the
            // overlay can only brighten what is already drawn. Normal blending is restored right
            // after the draw.
            OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            fsq.draw(filterTexture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

            BlendUtils.setNormalBlend();
        }
    }


    FilterHappy run;

    @Override
    public FilterHappy toJAVARuntime() {
        // The runtime wrapper is created on the first call and the same instance is returned on
        // every later call.
        if (run == null) {
            run = new FilterHappy(this);
            return run;
        }
        return run;
    }

}
