/*
 * Builds, once in its constructor, the shared mesh for one terrain render level: a grid of
 * vertices, a skirt ring copied from the grid border, a height factor for each vertex and an index
 * list. Grid vertices come first at index z * resolution + x. Skirt vertices follow at gridCount
 * plus their step along the border walk. The index list holds two triangles per grid cell, then
 * two per border edge. All buffers are rewound before the getters hand them out, and destroy frees
 * the three native buffers.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

/**
 * The flat grid one render level draws for every chunk: resolution x resolution vertices spread
 * over 0..1 on X and Z, y 0. The heights come from the chunk's height map in the shader (and in the
 * chunk collider), scaled by each vertex's height factor: 1 for the grid, 0 for the skirt, a ring
 * of copies of the border vertices that stays at height 0 and closes the gaps between chunks drawn
 * at different levels.
 */
public class TerrainPlane {
    private final int resolution;
    private final NativeFloatBuffer vertices;
    private final NativeFloatBuffer heightFactor;
    private final NativeIntBuffer triangles;
    private final int verticesCount;
    private final int trianglesCount;
    private final float heightmapVerticeOffset;

    public TerrainPlane(int resolution) {
        // With fewer than two vertices per side there would be no cell, and the spacing below
        // would divide by zero.
        if (resolution < 2) resolution = 2;
        this.resolution = resolution;
        // Example: resolution 3 gives a spacing of 0.5, so the grid coordinates are 0, 0.5 and 1.
        this.heightmapVerticeOffset = 1.0f / (float) (resolution - 1);

        int gridCount = resolution * resolution;
        // Each side adds resolution - 1 steps, so every corner is counted once. Resolution 3 gives
        // 8 border vertices and 17 vertices in all.
        int border = 4 * (resolution - 1);
        verticesCount = gridCount + border;
        vertices = new NativeFloatBuffer(verticesCount * 3);
        heightFactor = new NativeFloatBuffer(verticesCount);

        for (int z = 0; z < resolution; z++) {
            for (int x = 0; x < resolution; x++) {
                int i = z * resolution + x;
                vertices.set(i * 3, x * heightmapVerticeOffset, 0, z * heightmapVerticeOffset);
                heightFactor.set(i, 1f);
            }
        }

        // Border walk around the grid, grid index of each step; the skirt faces outward.
        int[] borderGrid = new int[border];
        int b = 0;
        // The four loops run along z = 0, then along the last x, then back along the last z, then
        // back along x = 0. For resolution 3 the walk is 0, 1, 2, 5, 8, 7, 6, 3.
        for (int x = 0; x < resolution - 1; x++) borderGrid[b++] = x;
        for (int z = 0; z < resolution - 1; z++) borderGrid[b++] = z * resolution + (resolution - 1);
        for (int x = resolution - 1; x > 0; x--) borderGrid[b++] = (resolution - 1) * resolution + x;
        for (int z = resolution - 1; z > 0; z--) borderGrid[b++] = z * resolution;

        for (int i = 0; i < border; i++) {
            int g = borderGrid[i];
            int s = gridCount + i;
            // A skirt vertex keeps the X and Z of its grid twin, so it sits straight below that
            // border vertex once the grid is raised.
            vertices.set(s * 3, vertices.get(g * 3));
            vertices.set(s * 3 + 1, 0);
            vertices.set(s * 3 + 2, vertices.get(g * 3 + 2));
            heightFactor.set(s, 0f);
        }

        int quads = (resolution - 1) * (resolution - 1);
        // Resolution 3: 4 cells give 8 triangles and 8 border edges give 16, 24 triangles in all.
        trianglesCount = quads * 2 + border * 2;
        triangles = new NativeIntBuffer(trianglesCount * 3);
        int t = 0;
        for (int z = 0; z < resolution - 1; z++) {
            for (int x = 0; x < resolution - 1; x++) {
                int a = z * resolution + x;
                int c = a + resolution;
                // The cell corners are a and a + 1 on row z, and c and c + 1 on row z + 1. The two
                // triangles share the diagonal from a + 1 to c.
                triangles.set(t++, a);
                triangles.set(t++, c);
                triangles.set(t++, a + 1);
                triangles.set(t++, a + 1);
                triangles.set(t++, c);
                triangles.set(t++, c + 1);
            }
        }
        for (int i = 0; i < border; i++) {
            int g0 = borderGrid[i];
            // The modulo wraps the last step back to the first, so the skirt ring closes.
            int g1 = borderGrid[(i + 1) % border];
            int s0 = gridCount + i;
            int s1 = gridCount + (i + 1) % border;
            triangles.set(t++, g0);
            triangles.set(t++, g1);
            triangles.set(t++, s0);
            triangles.set(t++, g1);
            triangles.set(t++, s1);
            triangles.set(t++, s0);
        }
        // Each buffer is rewound to 0 so its consumers read it from the start.
        vertices.position(0);
        heightFactor.position(0);
        triangles.position(0);
    }

    public int getResolution() {
        return resolution;
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public NativeFloatBuffer getHeightFactor() {
        return heightFactor;
    }

    public NativeIntBuffer getTriangles() {
        return triangles;
    }

    public int getVerticesCount() {
        return verticesCount;
    }

    public int getTrianglesCount() {
        return trianglesCount;
    }

    public void getVerticeAt(int index, Vector3 out) {
        out.set(vertices.get(index * 3), vertices.get(index * 3 + 1), vertices.get(index * 3 + 2));
    }

    /**
     * The distance between two neighbour grid vertices in the 0..1 range.
     */
    public float getHeightmapVerticeOffset() {
        return heightmapVerticeOffset;
    }

    public void destroy() {
        vertices.destroy();
        heightFactor.destroy();
        triangles.destroy();
    }
}
