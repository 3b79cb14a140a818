/*
 * Unchecked and separate from NullPointerException, so callers can catch the batcher's case on its
 * own.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Exceptions;

/**
 * A renderer, or its vertex data, that the batcher needs is missing.
 */
public class NullPointerBatcherException extends RuntimeException {

    public NullPointerBatcherException(String message) {
        super(message);
    }
}
