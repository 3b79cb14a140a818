/*
 * Pairs a navmesh collider, held only weakly, with the native vertex and triangle buffers and the
 * transform matrix of its geometry. The buffers and matrix stay strongly held, so callers check
 * validate or weakTest before relying on getColliderNavMesh.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.ColliderNavMesh;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import java.lang.ref.WeakReference;

public class MeshReference {

    public WeakReference<ColliderNavMesh> weakVertex = null;
    public NativeFloatBuffer vertices;
    public MatrixReference matrix;
    public NativeIntBuffer triangles;

    public MeshReference(ColliderNavMesh weakTest, NativeFloatBuffer vertices, MatrixReference matrix, NativeIntBuffer triangles) {
        this.weakVertex = new WeakReference<>(weakTest);
        this.vertices = vertices;
        this.matrix = matrix;
        this.triangles = triangles;
    }

    /**
     * validate and weakTest give the same answer: true while the collider has not been collected.
     */
    public boolean validate() {
        return weakVertex.get() != null;
    }

    public boolean weakTest() {
        return weakVertex.get() != null;
    }

    /**
     * Returns null once the collider has been collected.
     */
    public ColliderNavMesh getColliderNavMesh() {
        return weakVertex.get();
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public MatrixReference getMatrix() {
        return matrix;
    }

    public NativeIntBuffer getTriangles() {
        return triangles;
    }
}
