/*
 * Holds a scene-wide metallic counter that reset() sets back to zero.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Utils;

public class SceneRendererStatistics {
    public int metallicCount = 0;

    public void reset() {
        metallicCount = 0;
    }
}
