/*
 * A RuntimeException base, so texture errors need no throws clause and callers can catch all of
 * them at once.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Base of the errors a texture operation reports.
 */
public class TextureException extends RuntimeException {

    public TextureException() {
        super();
    }

    public TextureException(String message) {
        super(message);
    }
}
