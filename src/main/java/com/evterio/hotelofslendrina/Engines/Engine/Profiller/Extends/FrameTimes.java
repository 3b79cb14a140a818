/*
 * Provides the Reset method that Profiller.PreUpdate calls.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends;

public class FrameTimes {
    public void Reset(){
    }
}
