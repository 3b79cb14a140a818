/*
 * Builds a shader constructor that pairs BufferCloneBinder with the BufferClone vertex and
 * fragment sources; each call returns a fresh instance and adds no conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.bufferClone;

import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class BufferClone {
    public static ShaderConstructor build() {
        ShaderConstructor shaderConstructor = new ShaderConstructor(new BufferCloneBinder());
        shaderConstructor.setBasePosVertex("BufferClone/vertex");
        shaderConstructor.setBasePosFragment("BufferClone/pos");
        return shaderConstructor;
    }
}
