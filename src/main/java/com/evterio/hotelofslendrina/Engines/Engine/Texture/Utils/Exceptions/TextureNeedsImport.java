/*
 * Thrown by BitmapLoader for formats it can't decode; FileTexture lets it pass through.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions;

/**
 * The texture's source has to be imported before it can be loaded.
 */
public class TextureNeedsImport extends TextureException {

    public TextureNeedsImport(String message) {
        super(message);
    }
}
