/*
 * An offscreen render target: an FBO, one color texture per output and an optional depth texture.
 * The constructor allocates at the scaled size. bind with a size rebuilds everything when the
 * scaled size changes, and bind without a size reuses what exists. release frees the GL objects
 * before each reallocation and on delete, and all calls need the GL context current on the calling
 * thread.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.FBOS;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An FBO with its color textures (one per output) and an optional depth texture. It draws at a
 * render percentage of the size it is bound with; the textures follow that active size.
 */
public class FrameBuffer {

    /**
     * Set by whoever clears the buffer right after making it.
     */
    public boolean isClear;

    /**
     * At least 1, so a request for 0 outputs still gets one color texture and colors[0] always
     * exists.
     */
    private final int outputs;
    private final boolean depthAttach;
    private final boolean highPrecisionDepth;
    private final TextureConfig config;
    private FBO fbo;
    private AttachTexture[] colors;
    private AttachTexture depth;
    /**
     * Pixel size after the render percentage, matching the current textures. bind compares against
     * it.
     */
    private int activeWidth, activeHeight;

    public FrameBuffer(int width, int height) {
        this(width, height, 100, 1, null, true, false);
    }

    public FrameBuffer(int width, int height, int renderPercentage, int outputs) {
        this(width, height, renderPercentage, outputs, null, true, false);
    }

    public FrameBuffer(int width, int height, int renderPercentage, int outputs, boolean depthAttach) {
        this(width, height, renderPercentage, outputs, null, depthAttach, false);
    }

    /**
     * config sets the color textures' filter and wrap (null: nearest, clamped). A high precision
     * depth keeps 32 bit floats where GL ES 3 has them, for shadow maps.
     */
    public FrameBuffer(int width, int height, int renderPercentage, int outputs, TextureConfig config, boolean depthAttach, boolean highPrecisionDepth) {
        this.outputs = Math.max(1, outputs);
        this.depthAttach = depthAttach;
        this.highPrecisionDepth = highPrecisionDepth;
        // A null config is replaced by a fresh one, so the stored config is never null.
        if (config == null) {
            config = new TextureConfig();
            config.filter = TextureConfig.Filter.Nearest;
            config.wrap = TextureConfig.Wrap.Clamp;
        }
        this.config = config;
        // Allocates at once, so the textures exist before the first bind. For example, 1920 x 1080
        // at 50 percent gives 960 x 540.
        allocate(scale(width, renderPercentage), scale(height, renderPercentage));
    }

    private static int scale(int size, int renderPercentage) {
        // Integer division truncates, and the result is at least 1. For example, 101 at 50 percent
        // is 50, and 1 at 10 percent is 1 instead of 0.
        return Math.max(1, (size * renderPercentage) / 100);
    }

    private void allocate(int w, int h) {
        // Frees the previous GL objects first, so a resize doesn't leave them allocated.
        release();
        activeWidth = w;
        activeHeight = h;
        fbo = new FBO(w, h, outputs, depthAttach);
        colors = new AttachTexture[outputs];
        for (int i = 0; i < outputs; i++) {
            colors[i] = new AttachTexture(w, h, false, highPrecisionDepth, config);
        }
        // Without depthAttach, depth is null and both attach paths receive null for it.
        depth = depthAttach ? new AttachTexture(w, h, true, highPrecisionDepth, config) : null;
    }

    private void release() {
        // Each part is nulled once freed, so a second release does nothing.
        if (fbo != null) {
            fbo.destroyImmediate();
            fbo = null;
        }
        if (colors != null) {
            for (AttachTexture color : colors) color.destroyImmediate();
            colors = null;
        }
        if (depth != null) {
            depth.destroyImmediate();
            depth = null;
        }
    }

    /**
     * Binds at the active size the buffer already has.
     */
    public void bind() {
        attach();
    }

    public void bind(int width, int height) {
        bind(width, height, 100);
    }

    /**
     * Binds at renderPercentage of width x height, remaking the textures when that size changed.
     */
    public void bind(int width, int height, int renderPercentage) {
        // Same scaling as the constructor, so binding with the constructor's arguments reuses the
        // textures. Any change in the result, even one pixel, rebuilds all of them.
        int w = scale(width, renderPercentage), h = scale(height, renderPercentage);
        if (w != activeWidth || h != activeHeight) {
            allocate(w, h);
        }
        attach();
    }

    private void attach() {
        // Several outputs go through the MRT path with the whole color array, while one output
        // uses the single-texture path.
        if (outputs > 1) {
            fbo.bindMRTFBO(activeWidth, activeHeight, depth, colors);
        } else {
            fbo.bindFBO(colors[0], depth, activeWidth, activeHeight);
        }
    }

    /**
     * Back to the screen, whose size the viewport is set to.
     */
    public void unbind(int screenWidth, int screenHeight) {
        FBO.unbindFBO(screenWidth, screenHeight);
    }

    public void setNormalBlend() {
        BlendUtils.enableBlend();
        BlendUtils.setNormalBlend();
    }

    public TextureInstance getColorTexture() {
        return colors[0];
    }

    /**
     * The color texture of output index.
     */
    public TextureInstance getColorTexture(int index) {
        // index must be below getOutputs, or the array access throws.
        return colors[index];
    }

    public int getOutputs() {
        return outputs;
    }

    /**
     * Null when the buffer was made without depth.
     */
    public TextureInstance getDepth() {
        return depth;
    }

    public int getActiveWidth() {
        return activeWidth;
    }

    public int getActiveHeight() {
        return activeHeight;
    }

    /**
     * Frees the FBO and its textures; the buffer can't be used afterwards.
     */
    public void delete() {
        release();
    }

    /**
     * Writes the first color output as a PNG file. The buffer is bound while its pixels are read.
     */
    public void saveToFile(String file) {
        // Binding first makes glReadPixels read this buffer. It stays bound afterwards, so callers
        // rebind what they need.
        attach();
        // Four bytes per RGBA8 pixel, so 960 x 540 needs 2,073,600 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(activeWidth * activeHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, activeWidth, activeHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.position(0);
        Bitmap bitmap = Bitmap.createBitmap(activeWidth, activeHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    /**
     * A GL texture with storage only, written by the FBO.
     */
    private static class AttachTexture extends TextureInstance {
        /**
         * Generates and binds a texture, gives it storage with no initial data, sets its filter
         * and wrap, unbinds it, and then registers the id and size through init.
         */
        AttachTexture(int w, int h, boolean depth, boolean highPrecision, TextureConfig config) {
            int[] id = new int[1];
            OGLES.glGenTextures(1, id, 0);
            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
            // GL ES 3 has sized depth formats. Below that, the unsized depth format is used and
            // highPrecision has no effect.
            boolean gl3 = Core.settingsController.engine.getOGLVersionFloat() >= 3f;
            if (depth) {
                if (gl3) {
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, highPrecision ? GLES30.GL_DEPTH_COMPONENT32F : GLES30.GL_DEPTH_COMPONENT24,
                            w, h, 0, GLES20.GL_DEPTH_COMPONENT, highPrecision ? GLES20.GL_FLOAT : GLES20.GL_UNSIGNED_INT, null);
                } else {
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, w, h, 0,
                            GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_INT, null);
                }
                // Depth always samples nearest, whatever the config says. Only the wrap below
                // applies to it.
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            } else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                int filter = config.filter == TextureConfig.Filter.Nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
            }
            // Repeat and MirrorRepeat map to their GL modes, and anything else clamps to edge.
            int wrap = config.wrap == TextureConfig.Wrap.Repeat ? GLES20.GL_REPEAT
                    : config.wrap == TextureConfig.Wrap.MirrorRepeat ? GLES20.GL_MIRRORED_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
            OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
            OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
            // Unbinds so later texture calls can't change this texture.
            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            init(w, h, id[0], true);
        }
    }
}
