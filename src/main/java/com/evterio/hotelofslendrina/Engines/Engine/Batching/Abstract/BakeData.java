/*
 * Holds one renderer queued for baking: its ModelRenderer, the Vertex read from it at
 * construction, a 16-float render matrix and a BakeOffset. VertexBatching writes the
 * package-private fields directly while it lays this renderer out in the combined buffers.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Abstract;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

public class BakeData {
    ModelRenderer modelRenderer; // Main ModelRenderer interface for that vertex, could return a invalid vertex too!
    Vertex vertex; // Direct pipeline
    /**
     * Read by VertexBatching through setCollumMajorQuick to transform this renderer's positions
     * and normals; setMatrix passes it to MatrixUtils.copy as the target.
     */
    final float[] matrix = new float[16];
    final BakeOffset bakeOffset = new BakeOffset();

    BakeData(ModelRenderer modelRenderer, float[] renderMatrix) {
        this.modelRenderer = modelRenderer;
        setMatrix(renderMatrix);
        // The vertex is read once here, so the bake uses it unless setVertex is called again.
        setVertex(modelRenderer.getVertex());
    }

    void setMatrix(float[] matrix) {
        MatrixUtils.copy(matrix, this.matrix);
    }

    // Direct pipeline
    void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public ModelRenderer getModelRenderer() {
        return modelRenderer;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public BakeOffset getBakeOffset() {
        return bakeOffset;
    }
}
