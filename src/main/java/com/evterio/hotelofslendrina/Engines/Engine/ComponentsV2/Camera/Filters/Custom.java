/*
 * Overlays a user-chosen texture on the camera's scaled screen rectangle after the scene is drawn,
 * tinted by a serialized color and combined using one of three blend modes. posDraw first
 * reconciles the loaded texture with textureFile, then draws only when that texture is renderable.
 * The full-screen quad is created on the first draw and reused afterwards.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

public class Custom extends Filter {

    final static public String SERIALIZED_NAME = "Custom";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    public FSQ fsq = null;

    @Expose
    public String textureFile = null;

    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);

    @Expose
    public Blend blend = Blend.Additive;

    public FileTexture filterTexture;

    public String loadedTexture;

    public static enum Blend {
        Additive,
        Normal,
        Subtractive,

    }

    public Custom() {
        super(SERIALIZED_NAME);
    }


    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera camera) {
        super.posDraw(frameBuffer, camera);


        // A load happens when nothing has been loaded yet or when textureFile names a different
        // file. A null or empty textureFile never triggers a load, so after switching from a file
        // to an empty name, the previously loaded texture keeps being drawn.
        if(loadedTexture == null){
            if(textureFile != null && !textureFile.isEmpty()){
                filterTexture = TextureManager.tryLoadTexture(textureFile);
                loadedTexture = textureFile;
            }
        }else if (!loadedTexture.equals(textureFile)) {
            if(textureFile != null && !textureFile.isEmpty()){
                filterTexture = TextureManager.tryLoadTexture(textureFile);
                loadedTexture = textureFile;
            }
        }

        if (filterTexture != null && filterTexture.isRenderable()) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");
            }

            switch (blend) {
                case Additive:
                    BlendUtils.setAdditiveBlend();
                    break;
                case Normal:
                    BlendUtils.setNormalBlend();
                    break;
                case Subtractive:
                    // Subtractive multiplies the source by the destination color and scales the
                    // destination by one minus source alpha.
                    OGLES.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    break;
            }
            fsq.draw(filterTexture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

            // Restores normal blending so the mode chosen above does not carry into later draws.
            BlendUtils.setNormalBlend();
        }
    }
}
