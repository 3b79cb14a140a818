/*
 * Binds a mesh's client-side float buffers to a shader's vertex attributes for one draw and undoes
 * that afterwards. attach makes an instance and calls bind once per attribute; detach disables the
 * recorded arrays.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

/**
 * A vertex's buffers attached to a shader's attributes; keeps which attribute arrays it enabled
 * so detach turns off exactly those.
 */
public class VertexAttach {

    /**
     * Six slots match the six bind calls in attach, so the count never passes the array.
     */
    private final int[] enabled = new int[6];
    private int enabledCount;

    /**
     * Attaches every buffer the vertex has and the shader reads.
     */
    public static VertexAttach attach(Vertex vertex, ShaderAttributes attributes) {
        VertexAttach attach = new VertexAttach();
        attach.bind(attributes.a_vertice, 3, vertex.getVertices());
        attach.bind(attributes.a_normal, 3, vertex.getNormals());
        attach.bind(attributes.a_uv, 2, vertex.getUVs());
        attach.bind(attributes.a_tangent, 3, vertex.getTangents());
        attach.bind(attributes.a_bitangent, 3, vertex.getBiTangents());
        // Colors are bound only when the vertex reports them; a null buffer skips the attribute.
        attach.bind(attributes.a_color, 3, vertex.hasColors() ? vertex.getColors() : null);
        return attach;
    }

    private void bind(int location, int size, NativeFloatBuffer buffer) {
        // A negative location means the shader has no such attribute.
        if (location < 0 || buffer == null) return;
        OGLES.glEnableVertexAttribArray(location);
        // Stride 0 means tightly packed values, for example three floats per normal.
        OGLES.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer.toFloatBuffer());
        enabled[enabledCount++] = location;
    }

    public void detach() {
        for (int i = 0; i < enabledCount; i++) {
            OGLES.glDisableVertexAttribArray(enabled[i]);
        }
        // Resetting the count makes a second detach do nothing.
        enabledCount = 0;
    }
}
