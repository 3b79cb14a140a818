/*
 * Declares one no-argument callback, execute, carried by a FindQueueRequest.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

public interface FindQueueInterface {
    public void execute();
}
