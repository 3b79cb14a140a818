/*
 * Holds a per-camera metallic counter that reset() sets back to zero.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Utils;

public class PerCameraRendererStatistics {
    public int metallicCount = 0;

    public void reset() {
        metallicCount = 0;
    }
}
