/*
 * Unchecked exception carrying a message, so readers can throw it without declaring it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data;

/**
 * Thrown while reading a file that is not vertex data.
 */
public class UnsupportedFileException extends RuntimeException {
    public UnsupportedFileException(String message) {
        super(message);
    }
}
