/*
 * Static facade over Android's OpenGL ES bindings: each method passes its arguments unchanged to
 * the matching GLES20 call and returns its result, so the rest of the engine reaches GL through
 * one class. The only state is the chosen version, which migrateToOGL sets and glDrawBuffers reads
 * to decide whether it may make the GLES30 call. Shader loading creates, sources and compiles in
 * one step and returns the handle; callers then read the result through glGetShaderInfoLog and
 * attach and link with the program calls. All calls act on the GL context that is current on the
 * calling thread.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.OGL;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES32;

import com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Engine;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The engine's single way into OpenGL ES. Every call hands on to android.opengl.GLES20, or to
 * GLES30/GLES32 for what only those versions have, once migrateToOGL has picked the version.
 */
public class OGLES {

    /**
     * Copies of the GLES20 enum values, so callers can pass them to these methods without
     * importing GLES20 themselves.
     */
    public static final int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;
    public static final int GL_TEXTURE0 = GLES20.GL_TEXTURE0;
    public static final int GL_CULL_FACE = GLES20.GL_CULL_FACE;
    public static final int GL_BLEND = GLES20.GL_BLEND;
    public static final int GL_LEQUAL = GLES20.GL_LEQUAL;
    public static final int GL_ALWAYS = GLES20.GL_ALWAYS;
    public static final int GL_DEPTH_BUFFER_BIT = GLES20.GL_DEPTH_BUFFER_BIT;
    public static final int GL_COLOR_BUFFER_BIT = GLES20.GL_COLOR_BUFFER_BIT;

    /**
     * Starts at GL2, so glDrawBuffers does nothing until migrateToOGL picks another version.
     */
    private static Engine.OGLVersion version = Engine.OGLVersion.GL2;

    /**
     * Chooses the GL ES version the calls go to (RendererConfigs.coreStart).
     */
    public static void migrateToOGL(Engine.OGLVersion oglVersion) {
        // Only glDrawBuffers reads this value; every other call goes to GLES20 whatever the
        // version.
        version = oglVersion;
    }

    // Shaders

    public static int loadVertexShader(String code) {
        return loadShader(GLES20.GL_VERTEX_SHADER, code);
    }

    public static int loadFragmentShader(String code) {
        return loadShader(GLES20.GL_FRAGMENT_SHADER, code);
    }

    /**
     * Geometry shaders are a GL ES 3.2 stage; callers check the version first.
     */
    public static int loadGeometryShader(String code) {
        // Only the shader type comes from GLES32; loadShader still creates and compiles the shader
        // through GLES20, and nothing here checks the version.
        return loadShader(GLES32.GL_GEOMETRY_SHADER, code);
    }

    /**
     * Returns the handle from glCreateShader whether or not compilation succeeded, so the status
     * and messages have to be read afterwards. By the GL ES standard, a handle of 0 means the
     * shader object could not be created.
     */
    private static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        // The source has to be set before compiling, because compiling reads the source given at
        // this point.
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public static String glGetShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    public static String glGetProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    public static void glGetShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision) {
        GLES20.glGetShaderPrecisionFormat(shaderType, precisionType, range, precision);
    }

    public static int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public static void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    public static void glDetachShader(int program, int shader) {
        GLES20.glDetachShader(program, shader);
    }

    public static void glDeleteShader(int shader) {
        GLES20.glDeleteShader(shader);
    }

    public static void glLinkProgram(int program) {
        GLES20.glLinkProgram(program);
    }

    public static void glUseProgram(int program) {
        GLES20.glUseProgram(program);
    }

    public static void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    public static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        GLES20.glGetProgramiv(program, pname, params, offset);
    }

    /**
     * Returns -1 when the program has no active uniform of that name, which is why the renderer
     * tests every location for >= 0 before an upload.
     */
    public static int glGetUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * Returns -1 when the program has no active attribute of that name; drawFSQ tests a_vertice
     * and a_uv for >= 0 before it enables them.
     */
    public static int glGetAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    // Uniforms

    public static void glUniform1f(int location, float x) {
        GLES20.glUniform1f(location, x);
    }

    public static void glUniform2f(int location, float x, float y) {
        GLES20.glUniform2f(location, x, y);
    }

    public static void glUniform3f(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public static void glUniform4f(int location, float x, float y, float z, float w) {
        GLES20.glUniform4f(location, x, y, z, w);
    }

    public static void glUniform1i(int location, int x) {
        GLES20.glUniform1i(location, x);
    }

    /**
     * value holds count 4x4 matrices starting at offset; every call in the renderer passes
     * transpose as false.
     */
    public static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    // Attributes and drawing

    public static void glEnableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public static void glDisableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    /**
     * While no array buffer is bound, ptr is read as client memory at draw time;
     * SceneRenderer.unbindBuffers clears that binding.
     */
    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, ptr);
    }

    /**
     * indices is read as client memory only while no element array buffer is bound.
     */
    public static void glDrawElements(int mode, int count, int type, Buffer indices) {
        GLES20.glDrawElements(mode, count, type, indices);
    }

    /**
     * size is a count of bytes, not elements.
     */
    public static void glBufferData(int target, int size, Buffer data, int usage) {
        GLES20.glBufferData(target, size, data, usage);
    }

    /**
     * Deletes the first n names in buffers, starting at offset; GL ignores name 0.
     */
    public static void glDeleteBuffers(int n, int[] buffers, int offset) {
        GLES20.glDeleteBuffers(n, buffers, offset);
    }

    // State

    public static void glClear(int mask) {
        // mask combines bits with OR, for example GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT to
        // clear both at once.
        GLES20.glClear(mask);
    }

    public static void glClearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    /**
     * GL clamps depth to the range 0 to 1.
     */
    public static void glClearDepthf(float depth) {
        GLES20.glClearDepthf(depth);
    }

    public static void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    public static void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    public static void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    /**
     * With GL_LEQUAL a fragment at exactly the stored depth still passes, whereas GL_ALWAYS skips
     * the comparison entirely.
     */
    public static void glDepthFunc(int func) {
        GLES20.glDepthFunc(func);
    }

    public static void glViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    public static void glGetIntegerv(int pname, int[] params, int offset) {
        GLES20.glGetIntegerv(pname, params, offset);
    }

    // Textures

    public static void glGenTextures(int n, int[] textures, int offset) {
        // Writes n new texture names into textures from offset; a name has no storage until it is
        // bound and given image data.
        GLES20.glGenTextures(n, textures, offset);
    }

    public static void glDeleteTextures(int n, int[] textures, int offset) {
        GLES20.glDeleteTextures(n, textures, offset);
    }

    /**
     * texture is GL_TEXTURE0 plus the unit number, as SceneRenderer.bindTexture computes it.
     */
    public static void glActiveTexture(int texture) {
        GLES20.glActiveTexture(texture);
    }

    public static void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    public static void glTexParameteri(int target, int pname, int param) {
        GLES20.glTexParameteri(target, pname, param);
    }

    /**
     * Builds the mip chain from level 0 of the texture bound to target, so the texture has to be
     * bound first.
     */
    public static void glGenerateMipmap(int target) {
        GLES20.glGenerateMipmap(target);
    }

    // Frame and render buffers

    public static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        GLES20.glGenFramebuffers(n, framebuffers, offset);
    }

    /**
     * Binding framebuffer 0 sends drawing back to the default framebuffer.
     */
    public static void glBindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    public static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        GLES20.glDeleteFramebuffers(n, framebuffers, offset);
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    public static void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    public static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES20.glGenRenderbuffers(n, renderbuffers, offset);
    }

    public static void glBindRenderbuffer(int target, int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
    }

    public static void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers, offset);
    }

    /**
     * Allocates storage for the renderbuffer currently bound to target, so glBindRenderbuffer has
     * to come first.
     */
    public static void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        GLES20.glRenderbufferStorage(target, internalformat, width, height);
    }

    /**
     * Multiple render targets are GL ES 3.0; on GL2 only the first attachment is drawn.
     */
    public static void glDrawBuffers(int n, int[] bufs, int offset) {
        // The test compares only against GL2, so any other version value reaches GLES30; bufs
        // holds n attachment enums starting at offset.
        if (version != Engine.OGLVersion.GL2) {
            GLES30.glDrawBuffers(n, bufs, offset);
        }
    }
}
