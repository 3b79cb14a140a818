/*
 * Base texture type that tracks a width, height and a GL texture id, and registers ids with one
 * shared TextureBufferCleaner that deletes them with glDeleteTextures. init stores the size and id
 * and optionally adds a TextureReference to the cleaner; the static update and lpUpdate drive the
 * cleaner's sync and async passes. Pixel access, apply, resize and paint throw
 * UnsupportedTextureOperation here, so only subclasses that override them support editing.
 * PixelBuffer wraps a NativeTexture so ResizeFilter implementations can copy between old and new
 * pixel data without knowing the native type.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture;

import JAVARuntime.Texture;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.NativeTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureBufferCleaner;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureReference;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;
import com.evterio.hotelofslendrina.Utils.FormatDictionaries;

public class TextureInstance {
    /**
     * One cleaner serves every instance; its listener deletes exactly one GL texture per call by
     * wrapping the id in a one-element array.
     */
    private static final TextureBufferCleaner bufferCleaner = new TextureBufferCleaner(new TextureBufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(int id) {
            OGLES.glDeleteTextures(1, new int[] {id}, 0);
        }
    });
    private boolean usesAutoCleaner;
    /**
     * -1 means no GL texture; isRenderable and getID treat any negative value as not renderable.
     */
    private int id = -1;
    /**
     * Package-private so subclasses in this package, such as ScratchTexture, can update the size
     * directly.
     */
    int width, height;
    private boolean garbage;
    /**
     * Caches the JAVARuntime.Texture wrapper so toJAVARuntime returns the same object on every
     * call.
     */
    Texture run;

    public static void update() {
        bufferCleaner.syncUpdate();
    }
    public static void lpUpdate() {
        bufferCleaner.asyncUpdate();
    }



    /**
     * Only registers with the shared cleaner when requested; the flag it sets is what later lets
     * destroyImmediate hand deletion to the cleaner instead of returning silently.
     */
    public void init(int width, int height, int id, boolean requireAutomaticCleaner) {
        this.width = width;
        this.height = height;
        this.id = id;
        if(requireAutomaticCleaner) {
            usesAutoCleaner = true;
            // Locks on the shared cleaner because addReference can be reached from any thread that
            // creates textures.
            synchronized (bufferCleaner) {
                bufferCleaner.addReference(new TextureReference(this, id));
            }
        }
    }

    /**
     * Each pixel accessor and mutator in this class throws, naming the runtime subclass in the
     * message, until a subclass overrides it.
     */
    public ColorINT get(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public ColorINT get(int x, int y, ColorINT out) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatRed(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatGreen(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatBlue(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatAlpha(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntRed(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntGreen(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntBlue(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntAlpha(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void set(int x, int y, ColorINT color) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloats(int x, int y, float r, float g, float b, float a) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloats(int x, int y, float r, float g, float b) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatRed(int x, int y, float v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatGreen(int x, int y, float v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatBlue(int x, int y, float v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatAlpha(int x, int y, float v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setInts(int x, int y, int r, int g, int b, int a) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setInts(int x, int y, int r, int g, int b) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntRed(int x, int y, int v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntGreen(int x, int y, int v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntBlue(int x, int y, int v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntAlpha(int x, int y, int v) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * The returned view holds the given NativeTexture and reads width and height from it on each
     * call, so it always reflects that texture's current size.
     */
    public static PixelBuffer getPixelBuffer(final NativeTexture texture) {
        return new PixelBuffer() {
            @Override
            public int getWidth() {
                return texture.getWidth();
            }

            @Override
            public int getHeight() {
                return texture.getHeight();
            }

            @Override
            public float getA(int x, int y) {
                // Channels are exposed as floats here, so a ResizeFilter works in float values
                // regardless of whether the texture is RGBA4 or R32F.
                return texture.getFloatAlpha(x, y);
            }

            @Override
            public float getR(int x, int y) {
                return texture.getFloatRed(x, y);
            }

            @Override
            public float getG(int x, int y) {
                return texture.getFloatGreen(x, y);
            }

            @Override
            public float getB(int x, int y) {
                return texture.getFloatBlue(x, y);
            }

            @Override
            public void get(int x, int y, ColorINT out) {
                texture.get(x, y, out);
            }

            @Override
            public void setA(int x, int y, float v) {
                texture.setA(x, y, v);
            }

            @Override
            public void setR(int x, int y, float v) {
                texture.setR(x, y, v);
            }

            @Override
            public void setG(int x, int y, float v) {
                texture.setG(x, y, v);
            }

            @Override
            public void setB(int x, int y, float v) {
                texture.setB(x, y, v);
            }

            @Override
            public void set(int x, int y, float r, float g, float b, float a) {
                texture.set(x, y, r, g, b, a);
            }

            @Override
            public void set(int x, int y, ColorINT colorINT) {
                texture.set(x, y, colorINT);
            }
        };
    }

    public void resize(int w, int h) {
        // Equivalent to a resize with no ResizeFilter, so an overriding subclass keeps no pixels
        // unless it copies them itself.
        resize(w, h, null);
    }

    public void resize(int w, int h, ResizeFilter resizeFilter) {
        throw new UnsupportedTextureOperation("Not supported at " + getClass().getSimpleName());
    }
    public void paint(TextureInstance textureInstance, int startX, int startY, int width, int height) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void destroyImmediate() {
        // Throws only when setGarbage has already been called; an instance not registered with the
        // cleaner then returns without deleting anything.
        if(garbage) throw new RuntimeException("Texture already garbage");
        if(!usesAutoCleaner) return;
        TextureInstance instance = this;
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                // Deletion is handed to the cleaner on the engine so the GL id is removed together
                // with its cleaner reference.
                bufferCleaner.deleteImmediate(instance);
            }
        });
    }
    public void apply() {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void bind() {
        // Binds to GL_TEXTURE_2D by raw id, so it requires a non-negative id set through init.
        if(!isRenderable()) throw new UnsupportedTextureOperation("Texture not renderable");
        OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, id);
    }

    /**
     * Assumes four bytes per pixel from the stored size, e.g. 256 by 128 gives 32768 pixels times
     * 4, which is 131072 bytes.
     */
    public long measureBytes() {
        long pixelSize = 4L;
        int pixels = width * height;
        return pixels * pixelSize;
    }

    public boolean isGarbage() {
        return false;
    }
    public void setGarbage() {
        this.garbage = true;
    }

    public boolean isLoaded() {
        return !isGarbage();
    }

    public NativeTexture getNativeTexture() {
        throw new RuntimeException("Override this method!");
    }
    public JAVARuntime.Texture toJAVARuntime() {
        // Created lazily on first call and reused afterwards.
        return run == null ? (run = new JAVARuntime.Texture(this)) : run;
    }

    public boolean isRenderable() {
        if(isGarbage()) return false;
        return id >= 0;
    }
    public boolean isWritable() {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void getGPUPixels(TextureInstance out) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public static boolean isRenderable(TextureInstance texture) {
        return texture != null && texture.isRenderable();
    }

    public static boolean isRenderable(Texture texture) {
        // Checks both the wrapper and the TextureInstance it holds before asking that instance.
        return texture != null && texture.instance != null && texture.instance.isRenderable();
    }

    public boolean isEngineDefault() {
        return false;
    }

    public static boolean isUnsupportedFormat(String file) {
        // True when the file's extension matches the TIF or TGA entries in FormatDictionaries; the
        // extension is extracted twice, once per check.
        return FormatDictionaries.formatMatch(StringUtils.getExtensionName(file), FormatDictionaries.TIF) || FormatDictionaries.formatMatch(StringUtils.getExtensionName(file), FormatDictionaries.TGA);
    }

    public int getID() {
        // A negative id, including the initial -1, throws instead of returning.
        if(id < 0) throw new UnsupportedTextureOperation("Texture not renderable");
        return id;
    }
    public TextureConfig.Format getInternalFormat() {
        throw new RuntimeException("Override ths method!");
    }

    /**
     * Float channel accessors and mutators plus whole-colour get and set, enough for a filter to
     * read one texture and write another.
     */
    public interface PixelBuffer {
        int getWidth();
        int getHeight();
        float getA(int x, int y);
        float getR(int x, int y);
        float getG(int x, int y);
        float getB(int x, int y);
        void get(int x, int y, ColorINT out);
        void setA(int x, int y, float v);
        void setR(int x, int y, float v);
        void setG(int x, int y, float v);
        void setB(int x, int y, float v);
        void set(int x, int y, float r, float g, float b, float a);
        void set(int x, int y, ColorINT colorINT);
    }
    public interface ResizeFilter {
        /**
         * Called by resize with a view of the old texture and a view of the newly built one; it
         * must finish before the old texture is destroyed.
         */
        void copyPixels(PixelBuffer oldTexture, PixelBuffer newTexture);
    }
    /**
     * Leaves the new texture as created, discarding the old pixels on resize.
     */
    public static class DontCopyPixelsFilter implements ResizeFilter {
        @Override
        public void copyPixels(PixelBuffer oldTexture, PixelBuffer newTexture) {

        }
    }
}
