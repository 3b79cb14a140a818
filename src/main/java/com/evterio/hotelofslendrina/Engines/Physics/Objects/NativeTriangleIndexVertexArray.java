/*
 * Feeds Bullet's collision shapes from meshes added with addIndexedMesh, one subpart per mesh in
 * the order they were added. Both lock methods return a newly built NativeBufferVertexData that
 * points straight at the mesh's buffers. That leaves the unlock and preallocate overrides with no
 * work to do.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.StridingMeshInterface;
import com.bulletphysics.collision.shapes.VertexData;

import java.util.ArrayList;
import java.util.List;

/**
 * Bullet triangle mesh whose parts are indexed meshes kept in native buffers. The buffers belong
 * to the caller and are read in place, so there is nothing to lock, unlock or preallocate.
 */
public class NativeTriangleIndexVertexArray extends StridingMeshInterface {
    private final List<NativeIndexedMesh> indexedMeshes = new ArrayList<>();

    public void addIndexedMesh(NativeIndexedMesh mesh) {
        indexedMeshes.add(mesh);
    }

    @Override
    public VertexData getLockedVertexIndexBase(int subpart) {
        return getLockedReadOnlyVertexIndexBase(subpart);
    }

    /**
     * Strides are counted in buffer elements: a mesh's triangle stride of 3 indices means the
     * indices follow one another.
     */
    @Override
    public VertexData getLockedReadOnlyVertexIndexBase(int subpart) {
        // subpart indexes the list; a value outside 0 to getNumSubParts()-1 throws
        // IndexOutOfBoundsException from the list.
        NativeIndexedMesh mesh = indexedMeshes.get(subpart);
        NativeBufferVertexData data = new NativeBufferVertexData();
        data.vertexData = mesh.vertexBase;
        data.vertexCount = mesh.numVertices;
        data.vertexStride = mesh.vertexStride;
        data.vertexType = ScalarType.FLOAT;
        data.indexData = mesh.triangleIndexBase;
        // Bullet is given an index count, not a triangle count: 10 triangles give 30 indices.
        data.indexCount = mesh.numTriangles * 3;
        // Turns the triangle stride into a per-index stride: 3 gives 1, 6 gives 2, and anything
        // below 3 is raised to 1.
        data.indexStride = Math.max(1, mesh.triangleIndexStride / 3);
        // A mesh without an index type is read as int indices.
        data.indexType = mesh.indexType != null ? mesh.indexType : ScalarType.INTEGER;
        return data;
    }

    @Override
    public void unLockVertexBase(int subpart) {
    }

    @Override
    public void unLockReadOnlyVertexBase(int subpart) {
    }

    @Override
    public int getNumSubParts() {
        return indexedMeshes.size();
    }

    @Override
    public void preallocateVertices(int numverts) {
    }

    @Override
    public void preallocateIndices(int numindices) {
    }
}
