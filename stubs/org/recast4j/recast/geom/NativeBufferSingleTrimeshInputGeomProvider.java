/*
 * Stand-in for recast4j's NativeBufferSingleTrimeshInputGeomProvider, a private addition that no
 * registry serves: own code that merges the engine's native mesh buffers into one TriMesh of the
 * served recast4j 1.4.4.
 */
package org.recast4j.recast.geom;

import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.MatrixReference;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import org.recast4j.recast.ConvexVolume;

import java.util.Collections;
import java.util.List;

/**
 * One triangle mesh in world space from parallel lists of meshes: vertices are xyz triples, each
 * mesh's vertices are moved by its column-major matrix, and its indices are shifted past the
 * vertices of the meshes before it.
 */
public class NativeBufferSingleTrimeshInputGeomProvider implements InputGeomProvider {

    private final float[] bmin = { Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY };
    private final float[] bmax = { Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };
    private final List<TriMesh> meshes;

    public NativeBufferSingleTrimeshInputGeomProvider(List<NativeFloatBuffer> vertices, List<NativeIntBuffer> indices, List<MatrixReference> matrices) {
        int vertexFloats = 0;
        int indexCount = 0;
        for (int i = 0; i < vertices.size(); i++) {
            vertexFloats += vertices.get(i).capacity() / 3 * 3;
            indexCount += indices.get(i).capacity();
        }

        float[] verts = new float[vertexFloats];
        int[] tris = new int[indexCount];
        int v = 0;
        int t = 0;

        for (int i = 0; i < vertices.size(); i++) {
            NativeFloatBuffer buffer = vertices.get(i);
            NativeIntBuffer triangles = indices.get(i);
            float[] m = matrices.get(i).matrix;
            int firstVertex = v / 3;

            int count = buffer.capacity() / 3;
            for (int n = 0; n < count; n++) {
                float x = buffer.get(n * 3);
                float y = buffer.get(n * 3 + 1);
                float z = buffer.get(n * 3 + 2);

                float wx = m[0] * x + m[4] * y + m[8] * z + m[12];
                float wy = m[1] * x + m[5] * y + m[9] * z + m[13];
                float wz = m[2] * x + m[6] * y + m[10] * z + m[14];

                verts[v++] = wx;
                verts[v++] = wy;
                verts[v++] = wz;

                bmin[0] = Math.min(bmin[0], wx);
                bmin[1] = Math.min(bmin[1], wy);
                bmin[2] = Math.min(bmin[2], wz);
                bmax[0] = Math.max(bmax[0], wx);
                bmax[1] = Math.max(bmax[1], wy);
                bmax[2] = Math.max(bmax[2], wz);
            }

            int indexTotal = triangles.capacity();
            for (int n = 0; n < indexTotal; n++) {
                tris[t++] = triangles.get(n) + firstVertex;
            }
        }

        meshes = Collections.singletonList(new TriMesh(verts, tris));
    }

    @Override
    public float[] getMeshBoundsMin() {
        return bmin;
    }

    @Override
    public float[] getMeshBoundsMax() {
        return bmax;
    }

    @Override
    public Iterable<TriMesh> meshes() {
        return meshes;
    }

    @Override
    public Iterable<ConvexVolume> convexVolumes() {
        return Collections.emptyList();
    }
}
