/*
 * Bundles a Bullet BVH triangle mesh shape with the native vertex and triangle buffers that
 * accompany it, plus an attach/detach listener. All four values are set once in the constructor
 * and only read back through getters.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

public class ChunkCollider {

    /**
     * Callback pair the holder only stores and hands out through getListener.
     */
    public interface Listener {
        void onAttach();
        void onDetach();
    }

    private BvhTriangleMeshShape triangleMeshShape;
    private NativeFloatBuffer vertices;
    private NativeIntBuffer triangles;
    private Listener listener;

    /**
     * Stores the references as given, with no null checks and no copying of the native buffers.
     */
    public ChunkCollider(BvhTriangleMeshShape triangleMeshShape, NativeFloatBuffer vertices, NativeIntBuffer triangles, Listener listener) {
        this.triangleMeshShape = triangleMeshShape;
        this.vertices = vertices;
        this.triangles = triangles;
        this.listener = listener;
    }

    public BvhTriangleMeshShape getShape() {
        return triangleMeshShape;
    }

    public Listener getListener() {
        return listener;
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public NativeIntBuffer getTriangles() {
        return triangles;
    }
}
