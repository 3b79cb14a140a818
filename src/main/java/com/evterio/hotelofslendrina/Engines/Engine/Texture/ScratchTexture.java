/*
 * Keeps an editable texture whose pixels live in a NativeTexture built from the stored width,
 * height and TextureConfig. load() is where that backing object is created or rebuilt: each
 * constructor calls it, and so do bind, apply, paint and getID, but it only rebuilds when nothing
 * exists yet or setWidth/setHeight flagged a size change. Every pixel getter and setter forwards
 * to the NativeTexture after requireLoadedState, so they throw while it is null. resize builds a
 * replacement at the new size, lets an optional ResizeFilter copy pixels through PixelBuffer
 * views, then destroys the old one. destroyImmediate and apply hand their native work to
 * Engine.runOnEngine.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.NativeTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.R32F.NativeTextureR32F;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.InvalidTextureSizeException;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

public class ScratchTexture extends TextureInstance {
    /**
     * May be null when passed to the three-argument constructor or setConfig; load() and resize()
     * then fall back to RGBA4 with modifications disabled.
     */
    private TextureConfig config;
    /**
     * Null until load() succeeds and again after destroyImmediate's engine task runs; every
     * accessor below checks this before forwarding.
     */
    private NativeTexture nativeTexture;
    /**
     * Set by setWidth/setHeight when the size really changes, so the next load() discards the
     * current NativeTexture and builds one at the new size.
     */
    private boolean pendingLoad;
    /**
     * The two-int form always allows modifications: it creates a fresh config with
     * allowModifications true, so the native texture is built writable and in the config's default
     * format.
     */
    public ScratchTexture(int width, int height) {
        if(width <= 0 || height <= 0) throw new InvalidTextureSizeException("Width and height can't be <= 0");
        this.width = width;
        this.height = height;
        (config = new TextureConfig()).allowModifications = true;
        load();
    }
    public ScratchTexture(int width, int height, boolean allowModifications) {
        if(width <= 0 || height <= 0) throw new InvalidTextureSizeException("Width and height can't be <= 0");
        this.width = width;
        this.height = height;
        (config = new TextureConfig()).allowModifications = allowModifications;
        load();
    }

    /**
     * The given config is stored as-is and may be null, in which case load() builds an RGBA4
     * texture with allowModifications false.
     */
    public ScratchTexture(int width, int height, TextureConfig config) {
        if(width <= 0 || height <= 0) throw new InvalidTextureSizeException("Width and height can't be <= 0");
        this.width = width;
        this.height = height;
        this.config = config;
        load();
    }
    @Override
    public ColorINT get(int x, int y) {
        // A null backing texture throws IllegalStateException here, before any coordinate is
        // handed to the native texture.
        requireLoadedState();
        return nativeTexture.get(x, y);
    }

    @Override
    public ColorINT get(int x, int y, ColorINT out) {
        requireLoadedState();
        return nativeTexture.get(x, y, out);
    }

    @Override
    public float getFloatRed(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatRed(x, y);
    }
    @Override
    public float getFloatGreen(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatGreen(x, y);
    }
    @Override
    public float getFloatBlue(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatBlue(x, y);
    }
    @Override
    public float getFloatAlpha(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatAlpha(x, y);
    }
    @Override
    public int getIntRed(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntRed(x, y);
    }
    @Override
    public int getIntGreen(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntGreen(x, y);
    }
    @Override
    public int getIntBlue(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntBlue(x, y);
    }
    @Override
    public int getIntAlpha(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntAlpha(x, y);
    }
    @Override
    public void set(int x, int y, ColorINT color) {
        requireLoadedState();
        nativeTexture.set(x, y, color);
    }
    @Override
    public void setFloats(int x, int y, float r, float g, float b, float a) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b, a);
    }
    @Override
    public void setFloats(int x, int y, float r, float g, float b) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b);
    }
    @Override
    public void setFloatRed(int x, int y, float v) {
        requireLoadedState();
        nativeTexture.setR(x, y, v);
    }
    @Override
    public void setFloatGreen(int x, int y, float v) {
        requireLoadedState();
        nativeTexture.setG(x, y, v);
    }
    @Override
    public void setFloatBlue(int x, int y, float v) {
        requireLoadedState();
        nativeTexture.setB(x, y, v);
    }
    @Override
    public void setFloatAlpha(int x, int y, float v) {
        requireLoadedState();
        nativeTexture.setA(x, y, v);
    }
    @Override
    public void setInts(int x, int y, int r, int g, int b, int a) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b, a);
    }
    @Override
    public void setInts(int x, int y, int r, int g, int b) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b);
    }
    @Override
    public void setIntRed(int x, int y, int v) {
        requireLoadedState();
        nativeTexture.setR(x, y, v);
    }
    @Override
    public void setIntGreen(int x, int y, int v) {
        requireLoadedState();
        nativeTexture.setG(x, y, v);
    }
    @Override
    public void setIntBlue(int x, int y, int v) {
        requireLoadedState();
        nativeTexture.setB(x, y, v);
    }
    @Override
    public void setIntAlpha(int x, int y, int v) {
        requireLoadedState();
        nativeTexture.setA(x, y, v);
    }
    /**
     * Only checks that the object exists, unlike isLoaded(), which also asks the native texture
     * whether it reports itself loaded.
     */
    private void requireLoadedState() {
        if(nativeTexture == null) throw new IllegalStateException("Texture not loaded yet, you may need to wait for the next frame, before calling modifications");
    }
    @Override
    public void resize(int w, int h, ResizeFilter resizeFilter) {
        // Needs both a backing object and its isLoaded() to be true; a freshly constructed texture
        // whose native side reports not loaded is rejected.
        if(!isLoaded()) throw new UnsupportedTextureOperation("Can't resize a unloaded texture, you may need to wait a frame?");
        if(w <= 0) throw new RuntimeException("width can't be <= 0");
        if(h <= 0) throw new RuntimeException("height can't be <= 0");

        boolean allowModifications = false;
        if(config != null) allowModifications = config.allowModifications;
        // Picks R32F only when a config exists and asks for R32F; any other case, including a null
        // config, gets RGBA4, whereas load() builds nothing for a format it does not list.
        NativeTexture newNativeTexture = (config != null && config.format == TextureConfig.Format.R32F)
                ? new NativeTextureR32F(w, h, allowModifications, config)
                : new NativeTextureRGBA4(w, h, allowModifications, config);
        if(nativeTexture != null) {
            PixelBuffer oldB = getPixelBuffer(nativeTexture);
            PixelBuffer newB = getPixelBuffer(newNativeTexture);
            // Copying must happen before destroyImmediate below because the old PixelBuffer reads
            // from the old native texture; with a null filter nothing is copied and the new
            // texture keeps whatever its constructor filled in.
            if(resizeFilter != null) resizeFilter.copyPixels(oldB, newB);

            nativeTexture.destroyImmediate();
            nativeTexture = newNativeTexture;
        } else nativeTexture = newNativeTexture;
        width = w;
        height = h;
        // Cleared because the new native texture already matches w and h, so a later load() must
        // not rebuild it and lose the copied pixels.
        pendingLoad = false;
    }
    @Override
    public void bind() {
        // Applies any pending size change first, so binding after setWidth/setHeight uses a
        // texture of the new size.
        load();
        if(nativeTexture == null) throw new UnsupportedTextureOperation("Can't bind a unloaded texture");
        nativeTexture.bind();
    }

    private void load() {
        // Rebuild happens on a pending size change or when nothing has been built yet; otherwise
        // the existing texture and its pixels are kept.
        if(pendingLoad || nativeTexture == null) {
            pendingLoad = false;
            // The old texture is destroyed without copying, so a size change through
            // setWidth/setHeight loses all pixel data, unlike resize with a filter.
            if(nativeTexture != null) nativeTexture.destroyImmediate();
            boolean allowModifications = false;
            if(config != null) {
                allowModifications = config.allowModifications;
                switch (config.format) {
                    case RGBA4:
                        nativeTexture = new NativeTextureRGBA4(width, height, allowModifications, config);
                        break;
                    case R32F:
                        nativeTexture = new NativeTextureR32F(width, height, allowModifications, config);
                        break;
                    default:
                        // A format other than RGBA4 or R32F leaves nativeTexture null, so bind,
                        // apply, paint and getID then throw UnsupportedTextureOperation.
                        break;
                }
            } else nativeTexture = new NativeTextureRGBA4(width, height, allowModifications, config);
        }
    }

    @Override
    public void apply() {
        load();
        if(nativeTexture == null) throw new UnsupportedTextureOperation("Can't apply a unloaded texture");
        // The runnable reads the nativeTexture field when it runs, not when it is queued, so it
        // uses whatever texture is current at that moment.
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                nativeTexture.apply();
            }
        });
    }
    @Override
    public void paint(TextureInstance textureInstance, int startX, int startY, int width, int height) {
        if(textureInstance == null) throw new NullPointerException("textureInstance can't be null");
        load();
        if(nativeTexture == null) throw new UnsupportedTextureOperation("Can't paint a unloaded texture");
        // The source's native texture is read through getNativeTexture(), so painting from a base
        // TextureInstance throws there.
        nativeTexture.paint(textureInstance.getNativeTexture(), startX, startY, width, height);
    }
    @Override
    public NativeTexture getNativeTexture() {
        return nativeTexture;
    }

    public TextureConfig getConfig() {
        return config;
    }

    /**
     * Does not mark a rebuild; the new config takes effect at the next resize or size-triggered
     * load().
     */
    public void setConfig(TextureConfig config) {
        this.config = config;
    }

    public void setWidth(int v) {
        // Example: setWidth(64) on a 64-wide texture changes nothing, while setWidth(128) sets
        // pendingLoad and the next bind or apply rebuilds at 128 wide.
        if(width != v) pendingLoad = true;
        width = v;
    }

    public void setHeight(int v) {
        if(height != v) pendingLoad = true;
        height = v;
    }
    @Override
    public void destroyImmediate() {
        // The null check is repeated inside the task because two calls can queue two tasks; the
        // second then finds the field already cleared and does nothing.
        if(nativeTexture != null) Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                if(nativeTexture != null) {
                    nativeTexture.destroyImmediate();
                    nativeTexture = null;
                }
            }
        });
    }

    @Override
    public boolean isRenderable() {
        // A texture reported as garbage is never renderable, even if its native texture still
        // exists.
        if(isGarbage()) return false;
        return nativeTexture != null && nativeTexture.isRenderable();
    }
    @Override
    public boolean isWritable() {
        if(nativeTexture == null) return false;
        return nativeTexture.isWritable();
    }
    @Override
    public int getID() {
        // Unlike isRenderable, this may build the native texture as a side effect before returning
        // its id.
        load();
        if(nativeTexture == null) throw new UnsupportedTextureOperation("Texture not renderable");
        return nativeTexture.getID();
    }
    @Override
    public boolean isLoaded() {
        return nativeTexture != null && nativeTexture.isLoaded();
    }
    @Override
    public TextureConfig.Format getInternalFormat() {
        if(nativeTexture == null) throw new UnsupportedTextureOperation("Texture is not loaded");
        return nativeTexture.getInternalFormat();
    }
}
