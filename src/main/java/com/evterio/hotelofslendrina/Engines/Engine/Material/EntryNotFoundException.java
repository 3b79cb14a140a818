/*
 * Unchecked exception for a material shader entry name that cannot be resolved, carrying only a
 * message.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

/**
 * A material shader entry that the shader binder doesn't have.
 */
public class EntryNotFoundException extends RuntimeException {

    public EntryNotFoundException(String message) {
        super(message);
    }
}
