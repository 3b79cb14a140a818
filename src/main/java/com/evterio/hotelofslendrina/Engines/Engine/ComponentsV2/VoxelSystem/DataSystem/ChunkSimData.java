/*
 * Holds the counters passed to CubeConstructor.simulateFace for each visible face ChunkSimulator
 * finds.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

public class ChunkSimData {

    public int normalsCount;
    public int trianglesCount;
    @SuppressWarnings("unused")
    public int uvMapCount;
    public int verticesCount;
}
