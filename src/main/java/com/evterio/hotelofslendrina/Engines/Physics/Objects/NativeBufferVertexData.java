/*
 * Presents native float and int buffers as JBullet VertexData, so a mesh shape can read vertices
 * and indices straight from them. The caller must fill the public counts, strides, buffers and
 * index type before use. Vertex i then occupies the floats from i*vertexStride to
 * i*vertexStride+2, and index i sits at int i*indexStride.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.VertexData;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import javax.vecmath.Tuple3f;

public class NativeBufferVertexData extends VertexData{
    public int vertexCount;
    public int indexCount;

    public int vertexStride;
    public int indexStride;

    public NativeFloatBuffer vertexData;
    public NativeIntBuffer indexData;

    public ScalarType vertexType;
    public ScalarType indexType;

    @Override
    public int getVertexCount() {
        return vertexCount;
    }

    @Override
    public int getIndexCount() {
        return indexCount;
    }

    @Override
    public <T extends Tuple3f> T getVertex(int idx, T out) {
        // The stride is counted in floats: stride 3 and idx 2 read floats 6, 7 and 8. With no
        // buffer, out is returned unchanged.
        int off = vertexStride * idx;
        if(vertexData != null)
        {
            out.x = vertexData.get(off + (0));
            out.y = vertexData.get(off + (1));
            out.z = vertexData.get(off + (2));
        }
        return out;
    }

    @Override
    public void setVertex(int idx, float x, float y, float z) {
        // Writes x, y and z at the same float offset that getVertex reads, and does nothing when
        // there is no buffer.
        int off = vertexStride * idx;
        if(vertexData != null)
        {
            vertexData.set(off,x,y,z);
        }
    }

    @Override
    public int getIndex(int idx) {
        // SHORT keeps only the low 16 bits, so a stored -1 reads as 65535. Any index type other
        // than SHORT or INTEGER throws.
        if (indexType == ScalarType.SHORT) {
            return 0xffff & (int)indexData.get(indexStride * idx);

        }
        else if (indexType == ScalarType.INTEGER) {
            return (int)indexData.get(indexStride * idx);
        }
        else {
            throw new IllegalStateException("indices type must be short or integer");
        }
    }
}
