/*
 * Keeps texture dimensions and sampling settings on the heap side and creates or updates a GL
 * texture from them when apply() runs. The first apply() generates an id, sets filter and wrap
 * parameters, calls fillData() and optionally builds mipmaps, then registers the id with a shared
 * cleaner. Later calls re-bind the same id and call refillData() instead. fillData() and
 * refillData() throw here, so a subclass must supply the pixel upload. The static methods forward
 * engine events to the one cleaner that every instance shares, and destroyImmediate() deletes a
 * single texture through it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Data;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.HeapTextureBufferCleaner;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.HeapTextureReference;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

/**
 * A texture whose data is kept on the heap and uploaded to OpenGL by {@link #apply()}.
 *
 * <ul>
 * <li> Uploaded textures are registered at a {@link HeapTextureBufferCleaner} through a
 * {@link HeapTextureReference}, which deletes the GL texture when it is cleaned.
 * Cleaning runs through {@link #update()} or {@link #lpUpdate()}, or directly with
 * {@link #destroyImmediate()}.
 *
 * </ul>
 */
public class HeapTexture {


    /**
     * Shared by every instance; when the cleaner hands back a texture id, it is deleted as a
     * one-element array through the GL wrapper.
     */
    private static final HeapTextureBufferCleaner bufferCleaner =new HeapTextureBufferCleaner(new HeapTextureBufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(int pointer) {
            OGLES.glDeleteTextures(1, new int[]{pointer} ,0);
        }

    });

    /**
     * Each thread gets a separate ColorINT, built on that thread's first get().
     */
    public static final ThreadLocal<ColorINT> colorTL=new ThreadLocal<ColorINT>(){

        @Override
        protected ColorINT initialValue() {
            return new ColorINT();
        }

    };


    /**
     * Forwards to the cleaner's syncUpdate(); lpUpdate() below forwards to asyncUpdate() instead.
     */
    public static void update(){
        bufferCleaner.syncUpdate();
    }


    public static void lpUpdate(){
        bufferCleaner.asyncUpdate();
    }


    /**
     * Context loss and surface destruction are only forwarded, so loadedOnOGL and oglTextureID on
     * existing instances stay as they are.
     */
    public static void lostContext(){
        bufferCleaner.lostContext();
    }


    public static void surfaceDestroyed() {
        bufferCleaner.surfaceDestroyed();
    }




    /**
     * The texture id used by the OGL method calls.
     * <Br> Set by a call on {@link #apply()}.
     */
    public int oglTextureID=-1;

    /**
     * True once {@link #apply()} has created the GL texture {@link #oglTextureID}.
     */
    public boolean loadedOnOGL=false;

    /**
     * width and height size every upload; allowModifications and config are fixed for the
     * texture's life.
     */
    public final int width;
    public final int height;
    public final boolean allowModifications;
    public final TextureConfig config;



    /**
     * Takes allowModifications from the argument. textureConfig must be non-null; width and height
     * are not range-checked.
     */
    public HeapTexture(int width, int height, boolean allowModifications, TextureConfig textureConfig) {
        if(textureConfig==null)throw new NullPointerException("textureConfig can't be null");

        this.width=width;
        this.height=height;
        this.allowModifications=allowModifications;
        this.config=textureConfig;
    }

    /**
     * Only the bitmap's size is read here, and allowModifications comes from the config. The
     * config is checked first, so with both null the message names textureConfig.
     */
    public HeapTexture(Bitmap bitmap, TextureConfig textureConfig) {
        if(textureConfig==null)throw new NullPointerException("textureConfig can't be null");
        if(bitmap==null)throw new NullPointerException("bitmap can't be null");

        this.width=bitmap.getWidth();
        this.height=bitmap.getHeight();
        this.allowModifications=textureConfig.allowModifications;
        this.config=textureConfig;
    }


    /**
     * Internal
     */
    public int determineIndex(int x, int y) {
       // Row-major with no bounds check: for width 64, (3, 2) gives 64*2+3 = 131, and an x of
       // width or more lands on the next row.
       return width*y+x;
    }


    /**
     * Returns the GL id, creating it on the first call. In both paths filters are set before the
     * upload and mipmaps are generated after, since glGenerateMipmap builds from the filled base
     * level. Unit 0 is bound at the end, so callers must bind() before drawing.
     */
    public int apply() {

        // A loaded texture already has storage, so only its contents are replaced through
        // refillData().
        if (loadedOnOGL) {

            OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, oglTextureID);
            setFilters();
            refillData();
            setMipmaps();
            OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        } else {

            int[] val = new int[1];
            OGLES.glGenTextures(1, val, 0);
            oglTextureID = val[0];

            OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, oglTextureID);
            setFilters();
            fillData();
            setMipmaps();
            OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

            // Registered only on creation, so the cleaner gets one reference per id. loadedOnOGL
            // is set last, so an exception in fillData() leaves it false and the next apply()
            // generates another id.
            bufferCleaner.addReference(new HeapTextureReference(this, oglTextureID));
            loadedOnOGL = true;
        }
        return oglTextureID;
    }


    /**
     * Acts only when the config asks for mipmaps, on the texture bound at the time.
     */
    private void setMipmaps() {
        if(config.genMipmaps){
            OGLES.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
        }
    }

    /**
     * Sets parameters on the currently bound texture. A mipmap min filter is chosen only with
     * genMipmaps, since without mipmaps it would sample an incomplete texture; in that case
     * TriLinear sets the same GL_LINEAR as BiLinear.
     */
    private void setFilters() {

        switch (config.filter) {
            case Nearest:
                if (config.genMipmaps) {
                    OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST_MIPMAP_NEAREST);
                } else {
                    OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
                }
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
                break;
            case BiLinear:
                if (config.genMipmaps) {
                    OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_NEAREST);
                } else {
                    OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                }
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

                break;
            case TriLinear:

                if (config.genMipmaps) {
                    OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
                } else {
                    OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                }
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                break;
            // Any other value sets nothing, leaving the current parameters, which on a fresh id
            // are GL's defaults.
            default:
                break;
        }


        switch (config.wrap) {
            case Clamp:
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
                break;
            case Repeat:
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
                break;
            case MirrorRepeat:
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_MIRRORED_REPEAT);
                OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_MIRRORED_REPEAT);
                break;
            default:
                break;
        }
    }


    /*
     * Fill the final data into the gl buffer
     * */
    public void fillData() {
        throw new RuntimeException("Override ths method!");
    }


    /*
     * Re-Fill the final data into the gl buffer
     * */
    public void refillData() {
        throw new RuntimeException("Override ths method!");
    }




    /**
     * Throws before apply() has succeeded or after destroyImmediate() has run; otherwise binds the
     * id and always returns true.
     */
    public boolean bind() {
        if(!loadedOnOGL) throw new RuntimeException("Can't bind a unloaded texture");

        OGLES.glBindTexture(GLES30.GL_TEXTURE_2D,oglTextureID);
        return true;
    }




    /**
     * Only set and read through the accessors below; nothing in this class acts on it.
     */
    private boolean garbage;

    public boolean isGarbage() {
        return garbage;
    }

    public void setGarbage(boolean flag) {
        this.garbage=flag;
    }

    public boolean isWritable() {
        return allowModifications;
    }


    /**
     * The deletion and the reset of loadedOnOGL and oglTextureID happen together inside the
     * runnable handed to Engine.runOnEngine, whenever the engine runs it. A later apply() then
     * generates a new id.
     */
    public void destroyImmediate() {
        final HeapTexture texture=this;
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                bufferCleaner.deleteImmediate(texture);

                texture.loadedOnOGL=false;
                texture.oglTextureID=-1;
            }
        });
    }
}
