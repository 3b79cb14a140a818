/*
 * Wraps one texture in a weak reference so the registry does not keep it alive; validate and
 * weakTest both report whether the texture has not yet been collected.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;

import java.lang.ref.WeakReference;

public class TextureReference {
    public WeakReference<FileTexture> weakTexture = null;

    public TextureReference(FileTexture texture){
        this.weakTexture = new WeakReference<>(texture);
    }

    public boolean validate(){
        return this.weakTexture.get() != null;
    }

    public boolean weakTest() {
        return this.weakTexture.get() != null;
    }
}
