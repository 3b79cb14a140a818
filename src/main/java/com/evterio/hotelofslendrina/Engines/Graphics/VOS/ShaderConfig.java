/*
 * Holds one shader's name, version and its optimized and disabled flags. Gson serializes the
 * exposed public fields, and Java serialization is also allowed.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Saved settings of one named shader.
 */
public class ShaderConfig implements Serializable {
    @Expose
    public String name;
    @Expose
    public int version;
    @Expose
    public boolean optimized;
    @Expose
    public boolean disabled;

    public ShaderConfig(String name, int version, boolean optimized, boolean disabled) {
        this.name = name;
        this.version = version;
        this.optimized = optimized;
        this.disabled = disabled;
    }
}
