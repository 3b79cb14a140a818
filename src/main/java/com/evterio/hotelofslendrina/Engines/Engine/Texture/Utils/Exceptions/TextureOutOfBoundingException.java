/*
 * Unchecked; carries only a message, with no region values.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * A region that reaches outside the texture.
 */
public class TextureOutOfBoundingException extends TextureException {

    public TextureOutOfBoundingException(String message) {
        super(message);
    }
}
