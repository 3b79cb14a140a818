/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

/**
 * Thrown while baking when a nav mesh would need more tiles than its agent's maxTiles allows.
 */
public class TilesLimitReachedException extends RuntimeException {
    public TilesLimitReachedException(String message) {
        super(message);
    }
}
