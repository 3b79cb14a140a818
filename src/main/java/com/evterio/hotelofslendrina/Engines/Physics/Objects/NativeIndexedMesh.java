/*
 * Holds a triangle mesh described by native buffers: the triangle count, index buffer and stride,
 * vertex count, vertex buffer and stride, index type and a matrix. It has no behaviour of its own.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import com.jme3.math.Matrix4f;

public class NativeIndexedMesh {
    public int numTriangles;
    public NativeIntBuffer triangleIndexBase;
    public int triangleIndexStride;
    public int numVertices;
    public NativeFloatBuffer vertexBase;
    public int vertexStride;
    public ScalarType indexType;
    public Matrix4f matrix4f;
}
