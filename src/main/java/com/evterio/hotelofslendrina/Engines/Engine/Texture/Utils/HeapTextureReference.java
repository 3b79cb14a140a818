/*
 * Pairs a texture ID with a weak reference to its HeapTexture, so tracking the ID never keeps the
 * texture reachable.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;

import java.lang.ref.WeakReference;

public class HeapTextureReference {

    public WeakReference<HeapTexture> weakBuffer = null;
    public int textureID;
    public boolean deleted;

    public HeapTextureReference(HeapTexture buffer, int textureID) {
        weakBuffer = new WeakReference<>(buffer);
        this.textureID = textureID;
    }

    public boolean validate() {
        return weakBuffer.get() != null;
    }

    /**
     * Unchecked cast: if T does not match the real type, a ClassCastException is thrown where the
     * caller assigns the result.
     */
    public <T extends HeapTexture> T get() {
        return (T) weakBuffer.get();
    }
}
