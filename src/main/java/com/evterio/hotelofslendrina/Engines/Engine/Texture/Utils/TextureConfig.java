/*
 * Gson reads and writes these fields in the ".config" file beside a texture, and a key missing
 * from that file keeps the default set here. format picks the heap texture kind in FileTexture,
 * and allowModifications decides isWritable.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * How a texture is stored and sampled. The defaults suit a material texture: RGBA, repeated,
 * trilinear with mipmaps, read-only.
 */
public class TextureConfig implements Serializable {

    public enum Filter {
        Nearest,
        BiLinear,
        TriLinear
    }

    public enum Wrap {
        Clamp,
        Repeat,
        MirrorRepeat
    }

    public enum Format {
        RGBA4,
        R32F
    }

    @Expose
    public Filter filter = Filter.TriLinear;
    @Expose
    public Wrap wrap = Wrap.Repeat;
    @Expose
    public Format format = Format.RGBA4;
    @Expose
    public boolean genMipmaps = true;
    @Expose
    public boolean allowModifications = false;
}
