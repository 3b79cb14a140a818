/*
 * An old saved mesh renderer: the model and material paths go to the new ModelRenderer's
 * constructor, and the shadow flag is set afterwards, staying true when the file does not have it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

import java.io.Serializable;

@Deprecated
public class V1LoaderMeshRenderer implements Serializable {
    @Expose
    public String modelFile;
    @Expose
    public String materialFile;
    @Expose
    public boolean castShadow = true;

    public ModelRenderer upgrade(){
        ModelRenderer renderer = new ModelRenderer(modelFile, materialFile);
        renderer.castShadow = castShadow;
        return renderer;
    }
}
