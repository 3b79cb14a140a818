/*
 * Lazily loads a brush image from its asset path and converts its alpha channel into a flat float
 * matrix, which getIntensity samples with coordinates in the 0 to 1 range. getTexture and
 * getAlphaMatrix reset idle counters, and update advances those counters once per call. After 500
 * update calls without use, update marks the texture as garbage and drops the matrix, so the next
 * access rebuilds it. The blockUpdate lock guards the counters, the texture load and the matrix
 * build.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Brush;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class Brush {

    public Brush() {

    }

    public Brush(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String name, path;
    public NativeFloatBuffer alphaMatrix;
    public int w, h;

    public TextureInstance texture;

    public int id;
    /**
     * These count update calls since the last getAlphaMatrix or getTexture access, and each getter
     * resets its own counter to 0.
     */
    private int unusedMatrixFrames = 0;
    private int unusedTextureFrames = 0;
    private final Object blockUpdate = new Object();

    public void update() {
        synchronized (blockUpdate) {
            unusedMatrixFrames++;
            unusedTextureFrames++;

            // At 500 idle updates the texture is handed to setGarbage and the field is nulled, so
            // getTexture reloads it on demand.
            if (unusedTextureFrames >= 500) invalidateTexture();
            if (unusedMatrixFrames >= 500) alphaMatrix = null;
        }
    }

    public void invalidateTexture() {
        if (texture != null) texture.setGarbage();
        texture = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public TextureInstance getTexture() {
        synchronized (blockUpdate) {
            if (texture == null) {
                TextureConfig config = new TextureConfig();
                config.genMipmaps = false;
                config.filter = TextureConfig.Filter.BiLinear;
                config.wrap = TextureConfig.Wrap.Clamp;
                config.allowModifications = true;
                // The texture is loaded bilinear, clamped, without mipmaps and modifiable, from
                // the path prefixed with the asset marker.
                texture = TextureManager.loadTexture("@@ASSET@@/" + path, config);
            }
            unusedTextureFrames = 0;
            return texture;
        }
    }

    public NativeFloatBuffer getAlphaMatrix() {
        if (alphaMatrix == null) {
            texture = getTexture();
            synchronized (blockUpdate) {
                // While the texture is still loading, no matrix is built and null is returned, so
                // getIntensity yields 0 and a later call retries.
                if (texture.isLoaded()) {
                    w = texture.getWidth();
                    h = texture.getHeight();

                    alphaMatrix = new NativeFloatBuffer(w * h);
                    int d = 0;

                    ColorINT pixel = new ColorINT();
                    // With x as the outer loop, pixel (x, y) lands at index x*h + y; for example,
                    // h=32 and pixel (2, 5) give index 69.
                    for (int x = 0; x < w; x++)
                        for (int y = 0; y < h; y++) {
                            texture.get(x, y, pixel);
                            float v = pixel.getFAlpha();
                            alphaMatrix.set(d, v);
                            d++;
                        }
                }
            }
        }
        unusedMatrixFrames = 0;
        return alphaMatrix;
    }

    public float getIntensity(float x, float y) {
        x = Mathf.clamp01(x);
        y = Mathf.clamp01(y);

        // w and h stay 0 until the matrix is built, so the first call may sample index 0. Example:
        // w=64, h=32, x=0.5, y=0.25 gives index 32*32+8=1032.
        int xP = (int) (w * x);
        int yP = (int) (h * y);

        int verticalSteps = h * xP;

        NativeFloatBuffer matrix = getAlphaMatrix();
        // A missing matrix or an index at or past capacity yields 0; for example, x clamped to 1
        // makes xP equal w and the index falls outside the matrix.
        if (matrix != null && matrix.capacity() > verticalSteps + yP) return matrix.get(verticalSteps + yP);
        return 0;
    }

}
