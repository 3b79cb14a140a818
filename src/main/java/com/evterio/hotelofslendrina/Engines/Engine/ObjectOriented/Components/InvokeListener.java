/*
 * Single callback taking no arguments and returning nothing.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

public interface InvokeListener {
    void run();
}
