/*
 * Holds a fragment shader's GLSL source, which Gson fills through the exposed field and getCode
 * returns.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

import com.google.gson.annotations.Expose;

/**
 * A fragment shader saved as JSON: its GLSL source.
 */
public class FragmentShaderScript {
    @Expose
    private String code;

    public String getCode() {
        return code;
    }
}
