/*
 * Sets a shader's skinning inputs for a draw with no skeleton, then turns animation back off in
 * detach. Each step is skipped when the shader lacks that uniform or attribute, shown by a
 * location below 0.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

/**
 * The skinning state of a shader for one draw. The empty skeleton turns animation off, so a
 * skinning shader draws the mesh unposed; the joint attributes are left as constants.
 */
public class SkeletonAttach {

    private final ShaderAttributes attributes;

    private SkeletonAttach(ShaderAttributes attributes) {
        this.attributes = attributes;
    }

    public static SkeletonAttach attachEmpty(ShaderAttributes attributes) {
        // glUniform writes to the program in use, so the shader must be bound before this call.
        if (attributes.u_enableAnim >= 0) OGLES.glUniform1f(attributes.u_enableAnim, 0f);
        if (attributes.a_jointIds >= 0) OGLES.glDisableVertexAttribArray(attributes.a_jointIds);
        if (attributes.a_jointWeights >= 0) OGLES.glDisableVertexAttribArray(attributes.a_jointWeights);
        return new SkeletonAttach(attributes);
    }

    /**
     * Leaves the joint attribute arrays disabled.
     */
    public void detach() {
        if (attributes.u_enableAnim >= 0) OGLES.glUniform1f(attributes.u_enableAnim, 0f);
    }
}
