/*
 * Merges the meshes of many renderers into one Vertex. generate clears the previous bake list and
 * keeps each renderer whose vertex is non-null, then regenBake makes two passes. The first pass
 * measures every source buffer and records offsets in each BakeData's BakeOffset. The second
 * allocates the combined buffers, transforms positions and normals by each render matrix, and
 * copies indices, UVs, tangents and bitangents, padding the short ones. The scratch matrix and
 * vectors are shared by every iteration, so one instance handles one generate call at a time.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Abstract;

import com.evterio.hotelofslendrina.Engines.Engine.Batching.ModelRendererEntity;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;
import com.evterio.hotelofslendrina.Engines.Utils.ListUtils.ChunkedArrayList;

import java.util.List;

import com.jme3.math.Vector3f;

public class VertexBatching {

    /**
     * Rebuilt by each generate call. Its order fixes the order in which models appear in the baked
     * buffers, and getBakeDataList hands out this same list.
     */
    private final List<BakeData> bakeDataList = new ChunkedArrayList<>(10);

    /**
     * Loaded from each BakeData's matrix before that model's vertices are transformed.
     */
    private final Matrix4 tmpMatrix = new Matrix4();
    private final Vector3 tmpVertice = new Vector3();
    private final Vector3 tmpNormal = new Vector3();

    public VertexBatching() {
    }
    /**
     * Returns a new Vertex on each call. If no renderer is kept, the vertices and triangles
     * buffers are created with size 0, and normals, UVs, tangents and bitangents stay null because
     * newBuffer returns null for size 0.
     */
    public Vertex generate(List<ModelRendererEntity> rendererList) {
        bakeDataList.clear();
        workBakeRenderers(rendererList);
        return regenBake();
    }

    private void workBakeRenderers(List<ModelRendererEntity> rendererList) {
        for (int i = 0; i < rendererList.size(); i++) {
            ModelRendererEntity renderer = rendererList.get(i);
            // A renderer skipped here gets no BakeData and no offsets; the vertex is read again in
            // the BakeData constructor.
            if (renderer.modelRenderer.getVertex() == null) {
                // Bad model renderer, we will exclude then
                continue;
            }

            bakeDataList.add(new BakeData(renderer.modelRenderer, renderer.renderMatrix));
        }
    }
    /**
     * True only after a generate call that kept at least one renderer.
     */
    public boolean isActive() {
        return !bakeDataList.isEmpty();
    }
    private Vertex regenBake() {
        Vertex bakeVertex = new Vertex();

        // Running totals in buffer elements. After the loop, trianglesPos sizes the index buffer
        // and verticesPos sizes every float buffer.
        int verticesPos = 0;
        int trianglesPos = 0;
        int normalsPos = 0;
        int uvsPos = 0;
        int iterations = 0;
        int tangentsPos = 0;
        int biTangentsPos = 0;
        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData data = bakeDataList.get(i);
            iterations++;
            Vertex objVertex = data.vertex;
            int capacity = 0;
            if (objVertex != null) {
                int verticesCapacity = 0;
                if (objVertex.getVertices() != null) { // Process vertices buffer
                    capacity = objVertex.getVertices().capacity();
                    verticesCapacity = capacity;
                    // Offsets are taken before this model's size is added, so each model starts
                    // where the previous one ended. With a 4-vertex model (12 floats) followed by
                    // a 3-vertex model, the second gets firstVertice 12 and verticesPos ends at
                    // 21.
                    data.bakeOffset.firstVertice = verticesPos;
                    data.bakeOffset.verticesCount = capacity;
                } else {
                    data.bakeOffset.verticesCount = -1; // Invalid
                }

                if (objVertex.getTriangles() != null) { // Process indices buffer
                    capacity = objVertex.getTriangles().capacity();
                    data.bakeOffset.firstTriangle = trianglesPos;
                    // Only the triangle total grows by its own buffer's size; the other totals
                    // grow after all the checks, from the vertex buffer alone.
                    trianglesPos += capacity;
                    data.bakeOffset.trianglesCount = capacity;
                } else {
                    data.bakeOffset.trianglesCount = -1; // Invalid
                }

                if (objVertex.getNormals() != null) { // Process normals buffer
                    capacity = objVertex.getNormals().capacity();
                    data.bakeOffset.firstNormal = normalsPos;
                    data.bakeOffset.normalsCount = capacity;
                } else {
                    data.bakeOffset.normalsCount = -1; // Invalid
                }

                if (objVertex.getUVs() != null) { // Process UVs buffer
                    capacity = objVertex.getUVs().capacity();
                    data.bakeOffset.firstUv = uvsPos;
                    data.bakeOffset.uvsCount = capacity;
                } else {
                    data.bakeOffset.uvsCount = -1; // Invalid
                }

                if (objVertex.getTangents() != null) { // Process tangents buffer
                    capacity = objVertex.getTangents().capacity();
                    // Tangent and bitangent starts are taken from verticesPos, which always equals
                    // tangentsPos and biTangentsPos because all three start at 0 and grow by the
                    // same amount.
                    data.bakeOffset.firstTangent = verticesPos;
                    data.bakeOffset.tangentsCount = capacity;
                } else {
                    data.bakeOffset.tangentsCount = -1; // Invalid
                }

                if (objVertex.getBiTangents() != null) { // Process bitangents buffer
                    capacity = objVertex.getBiTangents().capacity();
                    data.bakeOffset.firstBiTangent = verticesPos;
                    data.bakeOffset.biTangentsCount = capacity;
                } else {
                    data.bakeOffset.biTangentsCount = -1; // Invalid
                }

                // Apply positions, all sized from the vertices buffer
                verticesPos += verticesCapacity;
                normalsPos += verticesCapacity;
                // The UV total grows by two floats per vertex, so 12 vertex floats mean 4 vertices
                // and 8 UV floats. A model with no vertex buffer adds nothing to these totals,
                // even if it has normals or UVs.
                uvsPos += (verticesCapacity / 3) * 2;
                tangentsPos += verticesCapacity;
                biTangentsPos += verticesCapacity;
            }
        }

        // Every float buffer is sized by the vertex float total. Because newBuffer yields null at
        // size 0 and each helper skips null buffers, a bake with no vertices leaves those
        // attributes null.
        NativeFloatBuffer bakedVertices = BufferUtils.createNativeFloatBuffer(verticesPos);
        NativeFloatBuffer bakedNormals = newBuffer(verticesPos);
        NativeFloatBuffer bakedUVs = newBuffer(verticesPos);
        NativeFloatBuffer bakedTangents = newBuffer(verticesPos);
        NativeFloatBuffer bakedBitangents = newBuffer(verticesPos);
        NativeIntBuffer bakedTriangles = BufferUtils.createNativeIntBuffer(trianglesPos);

        // VBO use is switched off on the four attribute buffers; bakedVertices is left as
        // BufferUtils created it.
        setVBO(bakedNormals, false);
        setVBO(bakedUVs, false);
        setVBO(bakedTangents, false);
        setVBO(bakedBitangents, false);

        // Counts position floats written so far across all models, so verticeCount / 3 at the
        // start of a model is the number of vertices that come before it.
        int verticeCount = 0;
        int iterations2 = 0;
        for (int x = 0; x < bakeDataList.size(); x++) {
            BakeData data = bakeDataList.get(x);
            iterations2++;
            Vertex objVertex = data.vertex;

            if (objVertex != null) {
                // Example: after a 4-vertex model verticeCount is 12, so the next model's indices
                // go to putIncremented with offset 4.
                int trianglesOffset = verticeCount / 3;
                this.tmpMatrix.setCollumMajorQuick(data.matrix);
                NativeFloatBuffer verticesBuffer = objVertex.getVertices();
                if (verticesBuffer != null) {
                    verticesBuffer.position(0); // Important, use position!
                }
                NativeFloatBuffer normalsBuffer = null;
                if (objVertex.getNormals() != null) {
                    normalsBuffer = objVertex.getNormals();
                    normalsBuffer.position(0);
                }
                // The number of vertices in this model, used below to size the UV, tangent and
                // bitangent padding. It is 0 when the model has no vertex buffer, so then the
                // padding and fills write nothing.
                int thisModelVertices = verticesBuffer != null ? verticesBuffer.capacity() / 3 : 0;
                for (int i = 0; verticesBuffer != null && i < verticesBuffer.capacity(); i += 3) {
                    tmpVertice.setX(verticesBuffer.get(i));
                    tmpVertice.setY(verticesBuffer.get(i + 1));
                    tmpVertice.setZ(verticesBuffer.get(i + 2));
                    // Positions are read with an absolute get and written with an absolute set at
                    // firstVertice + i, so where they land does not depend on earlier relative
                    // puts.
                    tmpMatrix.multQuick(tmpVertice, tmpVertice);

                    // Vertice's buffer handling
                    setValue(bakedVertices, data.bakeOffset.firstVertice + i, tmpVertice);
                    verticeCount += 3;

                    // Normal's buffer handling
                    if (normalsBuffer != null) {
                        // The normal is read at the same float index as the position. If reading,
                        // transforming or normalizing it throws, the normal becomes (0, 1, 0) and
                        // the bake goes on.
                        tmpNormal.set(0, 0, 0);
                        try {
                            tmpNormal.setX(normalsBuffer.get(i));
                            tmpNormal.setY(normalsBuffer.get(i + 1));
                            tmpNormal.setZ(normalsBuffer.get(i + 2));
                            tmpMatrix.multNormal(tmpNormal, tmpNormal);
                            tmpNormal.normalizeLocal();
                        } catch (Error | Exception e) { // Fall back to an up normal
                            System.out.println("Normal failed at vertices buffer and normals buffer");
                            tmpNormal.set(0, 1, 0);
                        }
                        // Written at firstNormal + i. For a model without normals nothing is
                        // written, and its slots keep the buffer's existing contents.
                        setValue(bakedNormals, data.bakeOffset.firstNormal + i, tmpNormal);
                    }
                }

                // Indices buffer handling
                NativeIntBuffer nativeIndicesBuffer = objVertex.getTriangles();
                if (nativeIndicesBuffer != null) {
                    bakedTriangles.putIncremented(nativeIndicesBuffer, trianglesOffset);
                }

                int difference;
                // UVs buffer handling
                NativeFloatBuffer buffer = objVertex.getUVs();
                if (buffer != null) {
                    buffer.position(0); // Important, use position!
                    // UVs, tangents and bitangents are appended with relative puts, so their write
                    // position moves forward model by model. Later models stay aligned only
                    // because the padding and fills below add zeros when a model's source is short
                    // or missing.
                    put(bakedUVs, buffer, buffer.capacity());
                    difference = 0;
                    // Pads with zero pairs when the UV buffer holds fewer pairs than the model has
                    // vertices: 4 vertices and 6 UV floats give 3 pairs, so one (0, 0) pair is
                    // added.
                    int temp = buffer.capacity() / 2;
                    if (temp < thisModelVertices) {
                        difference = thisModelVertices - temp;
                    }
                    if (difference > 0) {
                        for (int i = 0; i < difference+0; i++) {
                            put(bakedUVs, 0, 0);
                        }
                    }
                } else {
                    // A model without UVs gets two zero floats per vertex.
                    putFill(bakedUVs, 0, thisModelVertices * 2);
                }
                // Tangents buffer handling
                NativeFloatBuffer tangentsBuffer = objVertex.getTangents();
                if (tangentsBuffer != null) {
                    tangentsBuffer.position(0); // Important, use position!
                    // Unlike the UV copy, this copy passes no length. Tangent padding counts
                    // triples, so 4 vertices with 9 tangent floats add one (0, 0, 0).
                    put(bakedTangents, tangentsBuffer);
                    difference = 0;
                    int temp = tangentsBuffer.capacity() / 3;
                    if (temp < thisModelVertices) {
                        difference = thisModelVertices - temp;
                    }
                    if (difference > 0) {
                        for (int i = 0; i < difference+0; i++) {
                            put(bakedTangents, 0, 0, 0);
                        }
                    }
                } else {
                    // A model without tangents gets three zero floats per vertex; bitangents below
                    // follow the same rule.
                    putFill(bakedTangents, 0, thisModelVertices * 3);
                }
                // BiTangents buffer handling
                NativeFloatBuffer biTangentsBuffer = objVertex.getBiTangents();
                if (biTangentsBuffer != null) {
                    biTangentsBuffer.position(0); // Important, use position!
                    put(bakedBitangents, biTangentsBuffer);
                    difference = 0;
                    int temp = biTangentsBuffer.capacity() / 3;
                    if (temp < thisModelVertices) {
                        difference = thisModelVertices - temp;
                    }
                    if (difference > 0) {
                        for (int i = 0; i < difference+0; i++) {
                            put(bakedBitangents, 0, 0, 0);
                        }
                    }
                } else {
                    putFill(bakedBitangents, 0, thisModelVertices * 3);
                }
            }

        }

        // Every position is reset to 0 before the buffers are handed to bakeVertex, since writing
        // may have moved it.
        bakedVertices.position(0);
        bakeVertex.setVertices(bakedVertices);

        setPosition(bakedNormals, 0);
        bakeVertex.setNormals(bakedNormals);
        setPosition(bakedUVs, 0);
        bakeVertex.setUVs(bakedUVs);

        bakedTriangles.position(0);
        bakeVertex.setTriangles(bakedTriangles);

        setPosition(bakedTangents, 0);
        bakeVertex.setTangents(bakedTangents);
        setPosition(bakedBitangents, 0);
        bakeVertex.setBiTangents(bakedBitangents);
        bakeVertex.getBoundingBox();
        bakeVertex.getBoundingSize();
        return bakeVertex;
    }

    /**
     * Returns null for a size of 0 or less instead of an empty buffer; the null-skipping helpers
     * below depend on this.
     */
    private NativeFloatBuffer newBuffer(int size) {
        NativeFloatBuffer buffer = null;
        if (size > 0) {
            buffer = BufferUtils.createNativeFloatBuffer(size);
        }

        return buffer;
    }

    /**
     * This helper and the ones below call the buffer only when it is non-null, so a missing
     * attribute buffer is skipped with no error.
     */
    private void setVBO(NativeFloatBuffer buffer, boolean enable) {
        if (buffer != null) {
            buffer.setVboEnabled(enable);
        }
    }

    private void setPosition(NativeFloatBuffer buffer, int pos) {
        if (buffer != null) {
            buffer.position(pos);
        }
    }

    private void put(NativeFloatBuffer buffer, float value) {
        if (buffer != null) {
            buffer.put(value);
        }
    }

    private void put(NativeFloatBuffer buffer, NativeFloatBuffer otherBuffer) {
        if (buffer != null) {
            buffer.put(otherBuffer);
        }
    }

    private void put(NativeFloatBuffer buffer, NativeFloatBuffer otherBuffer, int length) {
        if (buffer != null) {
            buffer.put(otherBuffer, length);
        }
    }

    private void put(NativeFloatBuffer buffer, Vector3 vec) {
        if (buffer != null) {
            buffer.put(vec);
        }
    }

    private void put(NativeFloatBuffer buffer, float v1, float v2) {
        if (buffer != null) {
            buffer.put(v1, v2);
        }
    }

    private void put(NativeFloatBuffer buffer, float v1, float v2, float v3) {
        if (buffer != null) {
            buffer.put(v1, v2, v3);
        }
    }

    private void fill(NativeFloatBuffer buffer, int pos, float value, int size) {
        if (buffer != null) {
            buffer.fill(pos, value, size);
        }
    }

    private void putFill(NativeFloatBuffer buffer, float value, int size) {
        if (buffer != null) {
            buffer.putFill(value, size);
        }
    }

    private void put(NativeFloatBuffer buffer, Vector3f vec) {
        if (buffer != null) {
            buffer.put(vec);
        }
    }

    private void setValue(NativeFloatBuffer buffer, int position, float value) {
        if (buffer != null) {
            buffer.set(position, value);
        }
    }

    private void setValue(NativeFloatBuffer buffer, int position, Vector3 vec) {
        if (buffer != null) {
            buffer.set(position, vec);
        }
    }

    private void setValue(NativeFloatBuffer buffer, int position, Vector3f vec) {
        if (buffer != null) {
            buffer.set(position, vec);
        }
    }

    /**
     * Returns the live list, not a copy. The next generate call clears it and fills it with new
     * BakeData entries and offsets.
     */
    public List<BakeData> getBakeDataList() {
        return bakeDataList;
    }
}
