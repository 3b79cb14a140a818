/*
 * PathFinder keeps one instance and queues that same object on each refresh.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PathFinder;

/**
 * A path search waiting in AsyncPathFinder; run is called on a HyperThread worker.
 */
public interface Queue {
    void run();
}
