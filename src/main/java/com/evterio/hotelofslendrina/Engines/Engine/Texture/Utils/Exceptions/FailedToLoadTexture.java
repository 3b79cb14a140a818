/*
 * Unchecked; FileTexture catches it and leaves the texture not renderable.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * The texture's image could not be read or decoded.
 */
public class FailedToLoadTexture extends TextureException {

    public FailedToLoadTexture(String message) {
        super(message);
    }
}
