/*
 * Unchecked through TextureException, and carries no message.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * The texture could not be bound to GL.
 */
public class FailedToBindTexture extends TextureException {

    public FailedToBindTexture() {
        super();
    }
}
