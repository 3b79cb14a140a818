/*
 * Empty static entry point: calling execute does nothing.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Pipelines;

public abstract class LightPass {
    public static void execute() {
    }
}
