/*
 * Groups a float matrix, a Quaternion rotation and a Vertex as three public fields, each stored by
 * the constructor exactly as passed in.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public class RendererBake {
    public float[] matrix;
    public Quaternion rotation;
    public Vertex vertex;
    public RendererBake(float[] matrix, Quaternion rotation, Vertex vertex) {
        this.matrix = matrix;
        this.rotation = rotation;
        this.vertex = vertex;
    }
}
