/*
 * Gives count-plus-accessor views of lights, model renderers, skinned model renderers, bakes and
 * vertex data, so a consumer can walk each one by index from zero up to its count.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public interface MaterialShaderDataListener {

    int lightCount();
    Light lightAt(int index);

    int modelRendersCount();
    ModelRenderer modelRendererAt(int index);

    int skinnedModelRendersCount();
    SkinnedModelRenderer skinnedModelRendererAt(int index);

    int bakesCount();
    Vertex bakeAt(int index);

    int vertexCount();
    Vertex vertexAt(int index);

    /**
     * Unlike the indexed members, this returns a single matrix as a float array.
     */
    float[] bakeMatrix();

}
