/*
 * Holds mesh data as plain Java arrays that can be written to and read from JSON, and converts
 * both ways with a Vertex. The Vertex constructor copies each native buffer element by element,
 * and toVertex builds new native buffers from the arrays. Any array may be null, and conversion
 * then skips that part. A transient flag tells toVertex to have the new vertex recompute its
 * bounding box.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils.VertexConverter;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;

/**
 * A mesh as plain arrays: positions and normals (3 floats a vertex), texture coordinates (2) and
 * triangle indices (3 a triangle).
 */
public class VertexData {
    @Expose
    private float[] VERTICES_ARRAY;
    @Expose
    private float[] NORMALS_ARRAY;
    @Expose
    private float[] TEX_COORD_ARRAY;
    @Expose
    private int[] INDICES_ARRAY;

    /**
     * Transient keeps it out of JSON and Java serialization. It starts true, so a new or freshly
     * loaded instance has its bounds computed the first time toVertex runs.
     */
    private transient boolean boundingDirty = true;

    public VertexData() {
    }

    public VertexData(Vertex vertex) {
        VERTICES_ARRAY = toArray(vertex.getVertices());
        NORMALS_ARRAY = toArray(vertex.getNormals());
        TEX_COORD_ARRAY = toArray(vertex.getUVs());
        NativeIntBuffer triangles = vertex.getTriangles();
        if (triangles != null) {
            // Reads capacity entries, the whole buffer, regardless of its position or limit. A
            // null buffer leaves the array null.
            INDICES_ARRAY = new int[triangles.capacity()];
            for (int i = 0; i < INDICES_ARRAY.length; i++) INDICES_ARRAY[i] = triangles.get(i);
        }
    }

    private static float[] toArray(NativeFloatBuffer buffer) {
        if (buffer == null) return null;
        float[] array = new float[buffer.capacity()];
        for (int i = 0; i < array.length; i++) array[i] = buffer.get(i);
        return array;
    }

    public float[] getVERTICES_ARRAY() {
        return VERTICES_ARRAY;
    }

    public void setVERTICES_ARRAY(float[] vertices) {
        VERTICES_ARRAY = vertices;
        // New positions make the old bounds stale. Normals, UVs and indices don't affect bounds,
        // so their setters leave the flag alone.
        boundingDirty = true;
    }

    public void setNORMALS_ARRAY(float[] normals) {
        NORMALS_ARRAY = normals;
    }

    public void setTEX_COORD_ARRAY(float[] texCoords) {
        TEX_COORD_ARRAY = texCoords;
    }

    public int[] getINDICES_ARRAY() {
        return INDICES_ARRAY;
    }

    public void setIndices(int[] indices) {
        INDICES_ARRAY = indices;
    }

    /**
     * Smooth normals from the triangles.
     */
    public void generateNormals() {
        VertexConverter.generateNormals(this);
    }

    /**
     * Marks the bounds for recalculation by the vertex made from this data.
     */
    public void regenerateBounding() {
        boundingDirty = true;
    }

    public Vertex toVertex() {
        Vertex vertex = new Vertex();
        // A null array leaves that part of the vertex unset rather than empty.
        if (VERTICES_ARRAY != null) vertex.setVertices(BufferUtils.createNativeFloatBuffer(VERTICES_ARRAY));
        if (NORMALS_ARRAY != null) vertex.setNormals(BufferUtils.createNativeFloatBuffer(NORMALS_ARRAY));
        if (TEX_COORD_ARRAY != null) vertex.setUVs(BufferUtils.createNativeFloatBuffer(TEX_COORD_ARRAY));
        if (INDICES_ARRAY != null) vertex.setTriangles(BufferUtils.createNativeIntBuffer(INDICES_ARRAY));
        // Bounds are computed last, once the positions are in place on the vertex.
        if (boundingDirty) vertex.recalculateBoundingBox();
        return vertex;
    }

    public String toJson() {
        // Serialized with ClassExporter's shared builder. The transient flag is left out.
        return ClassExporter.getBuilder().toJson(this);
    }
}
