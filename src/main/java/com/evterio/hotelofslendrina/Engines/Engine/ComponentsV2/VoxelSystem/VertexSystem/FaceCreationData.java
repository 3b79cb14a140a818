/*
 * Mutable input and output for one CubeConstructor face call: the cell position, the four buffers
 * that faces append to, the atlas layout and tile, and the running vertex index counter.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem;

import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;

public class FaceCreationData {
    // Locations
    public int x;
    public int y;
    public int z;

    // Buffers
    public Vector3Buffer vertices;
    public Point3Buffer triangles;
    public Vector3Buffer normals;
    public Vector2Buffer uvMap;

    // Block Data
    public int atlasSideCount;
    /**
     * One-based tile number, because determineBlockLocation subtracts 1 so that 1 picks the first
     * tile.
     */
    public int blockType;

    // Simulation
    public int verticesAdded;
}
