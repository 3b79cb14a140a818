/*
 * Turns a parsed OBJ model into a Vertex by flattening its positions, normals, two-component
 * texture coordinates and face indices into native buffers, then attaching them to a fresh Vertex.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjController;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;

public class ObjConverter {
    public static Vertex toVertex(final Obj obj) {
        if (obj != null) {
            final NativeFloatBuffer floatBuffer = BufferUtils.createNativeFloatBuffer(ObjData.getVerticesArray(obj));
            final NativeFloatBuffer normBuffer = BufferUtils.createNativeFloatBuffer(ObjData.getNormalsArray(obj));
            // The argument 2 asks for two components per texture coordinate, so UVs are packed as
            // u,v pairs.
            final NativeFloatBuffer uvBuffer = BufferUtils.createNativeFloatBuffer(ObjData.getTexCoordsArray(obj, 2));
            final NativeIntBuffer indBuffer = BufferUtils.createNativeIntBuffer(ObjData.getFaceVertexIndicesArray(obj));
            final Vertex vertex = new Vertex();
            // apply() is called on the new Vertex before any buffer is set on it.
            vertex.apply();
            vertex.setVertices(floatBuffer);
            vertex.setNormals(normBuffer);
            vertex.setUVs(uvBuffer);
            vertex.setTriangles(indBuffer);
            return vertex;
        } else {
            // A null Obj gives null, which importObj treats as a failed engine load before it
            // tries the project path.
            return null;
        }
    }
}
