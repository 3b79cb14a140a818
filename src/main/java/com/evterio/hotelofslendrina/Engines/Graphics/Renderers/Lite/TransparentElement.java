/*
 * Holds one transparent draw entry: its material, vertex data, a float matrix, a depth value z, a
 * dual-face flag and the renderer that produced it. Which renderer field gets set depends on which
 * constructor ran, and the other one stays null.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers.Lite;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public class TransparentElement {
    public Material material;
    public Vertex vertex;
    public float[] matrix;
    public boolean dualFace;
    /**
     * The 0 default never survives construction, because both constructors overwrite it with the
     * caller's z.
     */
    public float z = 0f;
    public SkinnedModelRenderer skinnedModelRenderer;
    public ModelRenderer modelRenderer;

    public TransparentElement(ModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.z = z;
        this.dualFace = dualFace;
        this.modelRenderer = modelRenderer;
    }

    public TransparentElement(SkinnedModelRenderer skinnedModelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
        this.skinnedModelRenderer = skinnedModelRenderer;
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.z = z;
        this.dualFace = dualFace;
    }

}
