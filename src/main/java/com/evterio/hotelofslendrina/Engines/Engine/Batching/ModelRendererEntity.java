/*
 * Holder pairing a ModelRenderer with a render matrix array; the constructor stores both
 * references as passed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public class ModelRendererEntity {

    public ModelRenderer modelRenderer;
    public float[] renderMatrix;

    public ModelRendererEntity(ModelRenderer modelRenderer, float[] renderMatrix) {
        this.modelRenderer = modelRenderer;
        this.renderMatrix = renderMatrix;
    }
}
