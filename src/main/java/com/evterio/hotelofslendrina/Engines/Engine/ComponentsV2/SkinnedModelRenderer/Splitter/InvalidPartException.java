/*
 * Passes only a message to RuntimeException, so no method that throws it needs a throws clause.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

/**
 * Unchecked; tells the splitter that a part took no triangle, so the part is dropped.
 */
public class InvalidPartException extends RuntimeException {
    public InvalidPartException(String message) {
        super(message);
    }
}
