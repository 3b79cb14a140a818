/*
 * Keeps an integer id and a deleted flag beside a weak link to a texture instance, so holding this
 * record does not keep the texture alive.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

import java.lang.ref.WeakReference;

@SuppressWarnings("WeakerAccess")
public class TextureReference {
    public WeakReference<TextureInstance> weakBuffer = null;
    public int id;
    public boolean deleted;

    public TextureReference(TextureInstance buffer, int id) {
        weakBuffer = new WeakReference<>(buffer);
        this.id = id;
    }

    /**
     * True while the texture is still reachable.
     */
    public boolean validate() {
        return weakBuffer.get() != null;
    }

    @SuppressWarnings("unchecked")
    public <T extends TextureInstance> T get() {
        return (T) weakBuffer.get();
    }
}
