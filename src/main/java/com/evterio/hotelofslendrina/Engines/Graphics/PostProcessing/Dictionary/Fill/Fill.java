/*
 * Builds a ShaderConstructor bound to a new FillBinder. It sets only the base vertex and fragment
 * paths and adds no conditions.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Fill;

import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Fill {
    public static ShaderConstructor build() {
        ShaderConstructor constructor = new ShaderConstructor(
                new FillBinder()
        );

        constructor.setBasePosVertex("FillRender/Vertex");
        constructor.setBasePosFragment("FillRender/Fragment");

        return constructor;
    }
}
