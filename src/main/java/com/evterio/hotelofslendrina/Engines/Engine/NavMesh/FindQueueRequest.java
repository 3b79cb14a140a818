/*
 * Wraps one FindQueueInterface callback in a public field so it can be passed around as a request.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

public class FindQueueRequest {

    public FindQueueInterface findQueueInterface;

    public FindQueueRequest(FindQueueInterface findQueueInterface){
        this.findQueueInterface = findQueueInterface;
    }
}
