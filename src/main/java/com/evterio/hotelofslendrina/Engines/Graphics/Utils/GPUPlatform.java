/*
 * Caches the GPU limits and the extension list in static fields when load runs. From them it
 * derives how many joints and lights the shaders can be given. Until load runs, the getters use
 * the low defaults below. Geometry shaders are also reported unsupported, since the extension
 * string is empty.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Utils;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the device's GPU can do, read once when the surface is created. Limits the driver does not
 * report fall back to the minimums the GL ES specification guarantees.
 */
public class GPUPlatform {

    /**
     * The draw buffer count query, issued only when the engine runs GL ES 3 or later.
     */
    private static final int GL_MAX_DRAW_BUFFERS = 0x8824;

    private static boolean loaded = false;
    private static String extensions = "";
    private static int maxVertexUniformVectors = 128;
    private static int maxFragmentUniformVectors = 16;
    private static int maxDrawBuffers = 1;

    public static void load(GL10 gl, EGLConfig config) {
        // A null gl or a null extension string leaves extensions empty, which makes
        // isSupportGeometryShader false.
        String ext = gl != null ? gl.glGetString(GL10.GL_EXTENSIONS) : null;
        extensions = ext != null ? ext : "";

        // The version comes from the engine settings, not from the context, and it picks which
        // floors apply.
        boolean gl3 = Core.settingsController.engine.getOGLVersionFloat() >= 3f;
        maxVertexUniformVectors = queryInt(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, gl3 ? 256 : 128);
        maxFragmentUniformVectors = queryInt(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, gl3 ? 224 : 16);
        maxDrawBuffers = gl3 ? queryInt(GL_MAX_DRAW_BUFFERS, 4) : 1;
        loaded = true;
    }

    private static int queryInt(int name, int minimum) {
        int[] value = new int[1];
        OGLES.glGetIntegerv(name, value, 0);
        // A driver value below the floor, including the 0 left by a failed query, is raised to it;
        // higher values are kept.
        return Math.max(value[0], minimum);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isSupportGeometryShader() {
        // Both are required; any extension name containing "geometry_shader" satisfies the second
        // test.
        return Core.settingsController.engine.getOGLVersionFloat() >= 3.1f
                && extensions.contains("geometry_shader");
    }

    public static int getMaxDrawBuffers() {
        return maxDrawBuffers;
    }

    /**
     * How many blocks of 256 vertex uniform vectors the device has, at least 1.
     */
    public static int getDeviceUniformsBased256() {
        // For example, 128 vectors give 0 blocks, raised to 1, and 1024 give 4.
        return Math.max(1, maxVertexUniformVectors / 256);
    }

    /**
     * Joints a skinning shader can hold: each joint matrix takes four uniform vectors, and 32 are
     * kept for the shader's other uniforms.
     */
    public static int getMaxJointQuantity() {
        // With 256 vectors this gives (256 - 32) / 4 = 56 joints; with 128 it gives 24.
        return Math.max(1, (maxVertexUniformVectors - 32) / 4);
    }

    /**
     * Sun lights per deferred batch (at most 8, the lightning shaders' array size): each takes two
     * fragment uniform vectors (direction, color).
     */
    public static int getMaxNoShadowsSunLightsDeffered() {
        // 16 vectors are kept for other uniforms. 224 gives (224 - 16) / 2 = 104, capped to 8,
        // while 16 gives 0, raised to 1.
        return Math.max(1, Math.min(8, (maxFragmentUniformVectors - 16) / 2));
    }

    /**
     * Point lights per deferred batch (at most 8): each takes three fragment uniform vectors
     * (position, color, range).
     */
    public static int getMaxNoShadowsPointLightsDeffered() {
        // With 224 vectors, (224 - 16) / 3 = 69, capped to 8.
        return Math.max(1, Math.min(8, (maxFragmentUniformVectors - 16) / 3));
    }
}
