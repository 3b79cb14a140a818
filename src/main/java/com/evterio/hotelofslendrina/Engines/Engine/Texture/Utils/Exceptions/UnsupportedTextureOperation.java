/*
 * Unchecked; carries only the message given by the code that throws it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * The texture, in its current kind or state, can't do what was asked.
 */
public class UnsupportedTextureOperation extends TextureException {

    public UnsupportedTextureOperation(String message) {
        super(message);
    }
}
