/*
 * Holds a public reference to one ModelRenderer, set at construction and replaceable afterwards.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public class ObjectLink {
    public ModelRenderer renderer;

    public ObjectLink(ModelRenderer renderer) {
        this.renderer = renderer;
    }
}
