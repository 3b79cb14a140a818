/*
 * Holds a compiled render pass together with the shader binder compiled from the same
 * ShaderConstructor. The static build factories create and fill instances.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class PostProcessing {
    public RenderPass renderPass;
    public ShaderBinder shaderBinder;

    /**
     * Returns false for an instance made directly with new, or when compilePosPass returned null.
     */
    public boolean present() {
        return renderPass != null;
    }

    public static PostProcessing build(
            ShaderConstructor constructor
    ) {
        // This overload compiles with debug turned off.
        return build(
                constructor,
                false
        );
    }

    public static PostProcessing build(
            ShaderConstructor constructor,
            boolean enableDebug
    ) {
        PostProcessing renderPass = new PostProcessing();
        // The pass is compiled before the binder, and both come from the one constructor passed
        // in.
        renderPass.renderPass = constructor.compilePosPass(enableDebug);
        renderPass.shaderBinder = constructor.compileShaderBinder();
        return renderPass;
    }
}
