/*
 * Stores a single-channel float texture in a direct FloatBuffer and uploads it as GL_R32F through
 * HeapTexture's apply() flow. Pixels either come from a bitmap's red channel scaled to 0..1 or
 * start at zero, and can be read or written per texel. After the first apply(), a non-modifiable
 * texture drops its buffer. Reads then return 0, writes only print a trace, and another apply()
 * throws.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.R32F;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.BitmapLoader;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class HeapTextureR32F extends HeapTexture {


    /**
     * Decodes the file named by state.inputFile without density scaling, so the texture keeps the
     * file's pixel size. Throws FailedToLoadTexture when no bitmap comes back.
     */
    public static HeapTextureR32F loadFile(Context ctx, BitmapLoader.State state, TextureConfig textureConfig) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inMutable = true;

        Bitmap bitmap = BitmapLoader.loadBitmap(ctx, options, state.inputFile, false);
        if (bitmap == null) {
            throw new FailedToLoadTexture("Cannot load bitmap (" + state.inputFile + ")");
        }


        HeapTextureR32F texture = new HeapTextureR32F(bitmap, textureConfig);


        return texture;
    }


    private FloatBuffer pixels;

    public HeapTextureR32F(Bitmap bitmap, TextureConfig config) {
        super(bitmap, config);

        // Uses 4 bytes per float: 64x32 gives 8192 bytes, or 2048 floats. The buffer is direct and
        // in native order so GL reads the floats as stored, and it is filled from the bitmap's red
        // channel, normalized to 0..1.
        ByteBuffer bb = ByteBuffer.allocateDirect(width * height * 4);
        pixels = bb.order(ByteOrder.nativeOrder()).asFloatBuffer();
        // argb is row-major like determineIndex, so both index the same texel. The shift and mask
        // keep the red byte: 0xFF804020 gives 0x80 = 128, and 128/255 ≈ 0.502. Green, blue and
        // alpha are discarded.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels.put(determineIndex(x, y), ((argb[y * width + x] >> 16) & 0xFF) / 255.0f);
            }
        }
        // Absolute puts don't move the position, and glTexImage2D reads from the current position,
        // so the buffer must sit at 0.
        pixels.position(0);
    }



    /**
     * A fresh direct buffer is zero-filled, so every texel starts at 0.0f.
     */
    public HeapTextureR32F(int width, int height, boolean allowModifications, TextureConfig textureConfig) {
        super(width, height, allowModifications, textureConfig);

        ByteBuffer bb = ByteBuffer.allocateDirect(width * height * 4);
        pixels = bb.order(ByteOrder.nativeOrder()).asFloatBuffer();
        pixels.position(0);
    }


    public float getFloatRed(int x, int y) {

        // validate() always returns true. Coordinate errors throw outside the try, while a failed
        // read, such as on a buffer dropped after apply(), prints the trace and returns 0.0f.
        if (validate()) {
            validateCoordinates(x, y);

            try {
                return pixels.get(determineIndex(x, y));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0.0f;
            }
        }
        return 0.0f;
    }


    /**
     * A write stays on the heap until the next apply() sends it through refillData(). On a dropped
     * buffer the write is lost and only a trace is printed.
     */
    public void setFloatRed(int x, int y, float r) {

        if (validate()) {
            validateCoordinates(x, y);

            try {
                pixels.put(determineIndex(x, y), r);

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int apply() {
        // pixels is null only after an earlier apply() on a non-modifiable texture, so such a
        // texture is uploaded once at most.
        if(pixels ==null)throw new RuntimeException("Can't apply on a non-modifiable texture");

        int val=super.apply();

        // Non-modifiable textures drop their heap copy once uploaded
        if (!allowModifications) {
            pixels = null;
        }

        return val;
    }





    @Override
    public void fillData() {
        if (pixels == null) throw new RuntimeException("Can't fill null pixels");


        // Allocates 32-bit float red storage for level 0 from the float data; refillData() later
        // overwrites this storage.
        int ingernalFormat=GLES30.GL_R32F;
        int format=GLES30.GL_RED;
        int inputDataType=GLES30.GL_FLOAT;

        pixels.position(0);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, ingernalFormat, width, height, 0, format, inputDataType, pixels);
    }


    @Override
    public void refillData() {
        if (pixels == null) throw new RuntimeException("Can't fill null pixels");

        int format=GLES30.GL_RED;
        int inputDataType=GLES30.GL_FLOAT;

        pixels.position(0);
        // Replaces all of level 0 in place. It relies on apply() having already called fillData()
        // for this id.
        GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D,0,0,0,width,height,format,inputDataType,pixels);
    }






   /**
    * Bounds are half-open: with width 64, x = 63 passes and x = 64 throws.
    */
   private void validateCoordinates(int x, int y) {
        if (x < 0 || x >= width) {
            throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
        }

        if (y < 0 || y >= height) {
            throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
        }
    }

    private boolean validate() {
        return true;
    }


}
