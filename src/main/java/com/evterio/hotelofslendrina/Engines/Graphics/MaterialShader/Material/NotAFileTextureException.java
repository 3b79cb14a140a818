/*
 * Unchecked exception that carries only a message, for a material entry whose texture was not
 * loaded from a file.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material;

/**
 * The texture on a material entry didn't come from a file.
 */
public class NotAFileTextureException extends RuntimeException {

    public NotAFileTextureException(String message) {
        super(message);
    }
}
