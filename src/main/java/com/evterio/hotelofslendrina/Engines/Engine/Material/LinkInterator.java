/*
 * Callback that receives one ModelRenderer per call through onRenderer.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public interface LinkInterator {
    void onRenderer(ModelRenderer val);
}
