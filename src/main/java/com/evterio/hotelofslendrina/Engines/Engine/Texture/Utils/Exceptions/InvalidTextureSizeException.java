/*
 * Unchecked; it can be thrown with or without a message about the bad size.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * A texture size that is zero or negative.
 */
public class InvalidTextureSizeException extends TextureException {

    public InvalidTextureSizeException() {
        super();
    }

    public InvalidTextureSizeException(String message) {
        super(message);
    }
}
