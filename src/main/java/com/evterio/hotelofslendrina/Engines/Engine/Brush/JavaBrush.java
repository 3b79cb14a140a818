/*
 * Adapts a JAVARuntime.Brush to the Brush type by delegating only getIntensity. The texture and
 * matrix getters return null, and invalidateTexture does nothing.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Brush;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

public class JavaBrush extends Brush {

    public JAVARuntime.Brush brush;

    public JavaBrush(JAVARuntime.Brush brush) {
        this.brush = brush;
    }

    @Override
    public void invalidateTexture() {
        // Not Implemented
    }

    @Override
    public TextureInstance getTexture() {
        // Not Implemented
        return null;
    }

    @Override
    public NativeFloatBuffer getAlphaMatrix() {
        // Not Implemented
        return null;
    }

    /**
     * The call goes straight to the wrapped brush, skipping the inherited clamping and matrix
     * lookup.
     */
    @Override
    public float getIntensity(float x, float y) {
        return brush.getIntensity(x, y);
    }
}
