/*
 * Unchecked, so batcher methods can throw it without declaring it; the message carries the
 * details.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Exceptions;

/**
 * The batcher has no room left for another renderer.
 */
public class LimitReachedBatcherException extends RuntimeException {

    public LimitReachedBatcherException(String message) {
        super(message);
    }
}
