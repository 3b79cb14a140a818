/*
 * Plain holder of three terrain resolution values, with no logic.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils;

public class TerrainResolutions {
    public int perChunkTextureResolution;
    public int heightMap;
    public int texture;
}
