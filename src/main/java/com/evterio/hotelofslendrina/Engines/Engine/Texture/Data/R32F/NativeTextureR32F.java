/*
 * Keeps a width by height grid of floats in a native buffer, one float per texel, and mirrors it
 * into a GL R32F texture. Writes touch only the buffer: apply creates the GL texture on its first
 * call and uploads the whole buffer each time, so changes reach the GPU only after apply.
 * destroyImmediate frees the buffer at once but only queues the GL id. The static update, run on
 * the GL thread, deletes the queued ids. lostContext and surfaceDestroyed drop the queue, because
 * a lost context has already taken those ids with it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.R32F;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.NativeTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A single channel texture of 32 bit floats (GL ES 3's R32F), kept in native memory and uploaded
 * by apply. Reads give the value as red, with green and blue 0 and alpha 1, as the GPU samples it.
 */
public class NativeTextureR32F extends NativeTexture {

    /**
     * GL ids of destroyed textures, deleted by update on the GL thread.
     */
    private static final List<Integer> toDelete = new ArrayList<>();

    private final int width, height;
    private final boolean allowModifications;
    private final FloatBuffer pixels;
    /**
     * -1 until the first apply and again after destroyImmediate; bind, getID and isRenderable use
     * it to tell whether a GL texture exists.
     */
    private int glId = -1;

    public static void update() {
        // The lock is shared with destroyImmediate, which may queue ids from another thread while
        // this loop runs.
        synchronized (toDelete) {
            for (int id : toDelete) OGLES.glDeleteTextures(1, new int[]{id}, 0);
            toDelete.clear();
        }
    }

    /**
     * The GL ids died with the context; nothing is left to delete.
     */
    public static void lostContext() {
        synchronized (toDelete) {
            toDelete.clear();
        }
    }

    public static void surfaceDestroyed() {
        lostContext();
    }

    /**
     * The config is kept only for the caller; R32F is sampled with nearest filtering.
     */
    public NativeTextureR32F(int width, int height, boolean allowModifications, TextureConfig config) {
        this.width = width;
        this.height = height;
        this.allowModifications = allowModifications;
        // Four bytes per float: a 3 by 2 texture takes 24 bytes, viewed as 6 floats.
        this.pixels = allocate(width * height * 4).asFloatBuffer();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getFloatRed(int x, int y) {
        // Row-major index: with width 4, texel (1, 2) is float 2 * 4 + 1 = 9. An index past the
        // buffer makes FloatBuffer throw IndexOutOfBoundsException.
        return pixels.get(y * width + x);
    }

    @Override
    public float getFloatGreen(int x, int y) {
        return 0f;
    }

    @Override
    public float getFloatBlue(int x, int y) {
        return 0f;
    }

    @Override
    public float getFloatAlpha(int x, int y) {
        return 1f;
    }

    @Override
    public void setR(int x, int y, float r) {
        pixels.put(y * width + x, r);
    }

    /**
     * Only red is stored.
     */
    @Override
    public void set(int x, int y, float r, float g, float b, float a) {
        // g, b and a are dropped, so reading the texel back gives r, 0, 0, 1.
        pixels.put(y * width + x, r);
    }

    /**
     * Uploads the values; the first call makes the GL texture. Needs the GL thread.
     */
    @Override
    public boolean apply() {
        if (glId < 0) {
            int[] id = new int[1];
            OGLES.glGenTextures(1, id, 0);
            glId = id[0];
        }
        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, glId);
        // R32F is not filterable in GL ES 3.0, so linear filtering or mipmaps would leave the
        // texture incomplete; nearest is always used whatever the config says.
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // glTexImage2D reads from the buffer's current position, so the buffer is rewound first.
        pixels.position(0);
        GLES30.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_R32F, width, height, 0, GLES30.GL_RED, GLES20.GL_FLOAT, pixels);
        // Resetting the binding to 0 keeps later texture calls from changing this texture.
        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return true;
    }

    @Override
    public boolean bind() {
        // Before the first apply or after destroy there is no GL texture to bind.
        if (glId < 0) return false;
        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, glId);
        return true;
    }

    @Override
    public int getID() {
        return glId;
    }

    @Override
    public boolean isLoaded() {
        return !isGarbage();
    }

    @Override
    public boolean isRenderable() {
        return !isGarbage() && glId >= 0;
    }

    @Override
    public boolean isWritable() {
        return allowModifications;
    }

    /**
     * Frees the memory now and the GL texture on the next update.
     */
    @Override
    public void destroyImmediate() {
        // A texture already counted as garbage is not freed a second time.
        if (isGarbage()) return;
        super.destroyImmediate();
        free(getPointerCritical());
        if (glId >= 0) {
            synchronized (toDelete) {
                toDelete.add(glId);
            }
            // Clearing the id makes bind fail and isRenderable false, and keeps the id from being
            // queued twice.
            glId = -1;
        }
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        return TextureConfig.Format.R32F;
    }
}
