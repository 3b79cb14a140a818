/*
 * Issues GLES20 calls for scripted drawing around one shader at a time. withShader stores the
 * shader, caches its program id and binds it. Each setter then resolves its name in that program
 * through requireShader. Texture units come from a counter, and enabled attribute locations are
 * recorded so they can be disabled later.
 */
package JAVARuntime;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Drawing with a shader: bind it with withShader, hand it uniforms and vertex attributes by name,
 * draw, then releaseShader. Textures take the units 0, 1, 2... in the order they are given. A name
 * the shader doesn't have throws, unless setIgnoreAttributeException(true), when it is skipped.
 * Must be used on the engine (GL) thread.
 */
@ClassCategory(cat = "Rendering")
public class OGLES {

    @IgnoreAutoComplete
    public final Camera camera;

    private Shader shader;
    private int program = -1;
    private boolean ignoreAttributeException = false;
    /**
     * Counts the units handed out since withShader; uniformTexture reads it as the next unit, so
     * the first texture lands on unit 0.
     */
    private int shaderTextureQuantity = 0;
    /**
     * Holds the locations enabled by attribute, with room for 8 at first; only the first
     * enabledAttributeCount entries are live.
     */
    private int[] enabledAttributes = new int[8];
    private int enabledAttributeCount = 0;

    /**
     * camera: the camera being drawn for, or null.
     */
    @IgnoreAutoComplete
    public OGLES(Camera camera) {
        this.camera = camera;
    }

    /**
     * Resets the unit counter so this shader's samplers start again at 0. Attributes left enabled
     * by an earlier shader stay enabled until releaseAttributes or releaseShader runs.
     */
    public void withShader(Shader shader) {
        if (shader == null) throw new NullPointerException("shader can't be null");
        this.shader = shader;
        this.program = shader.instance.getProgram();
        this.shaderTextureQuantity = 0;
        shader.instance.bind();
    }

    /**
     * Turns off the attributes given since withShader and unbinds the shader.
     */
    public void releaseShader() {
        // Runs whether or not a shader is set, so a second call finds nothing to disable and only
        // resets the fields again.
        releaseAttributes();
        if (shader != null) shader.instance.unbind();
        shader = null;
        program = -1;
        shaderTextureQuantity = 0;
    }

    public void setIgnoreAttributeException(boolean ignore) {
        this.ignoreAttributeException = ignore;
    }

    /**
     * How many texture units are taken; the next texture goes to this unit.
     */
    public int getShaderTextureQuantity() {
        return shaderTextureQuantity;
    }

    /**
     * Lets a caller skip units: after setShaderTextureQuantity(2), the next uniformTexture binds
     * GL_TEXTURE2.
     */
    public void setShaderTextureQuantity(int quantity) {
        this.shaderTextureQuantity = quantity;
    }

    public void uniformFloat(String name, float value) {
        // uniformLocation throws on a missing name unless the ignore flag is on; then it returns a
        // negative location, and this check, repeated in every uniform setter, skips the GL call.
        int location = uniformLocation(name);
        if (location >= 0) GLES20.glUniform1f(location, value);
    }

    public void uniformInt(String name, int value) {
        int location = uniformLocation(name);
        if (location >= 0) GLES20.glUniform1i(location, value);
    }

    public void uniformVector(String name, float x, float y) {
        int location = uniformLocation(name);
        if (location >= 0) GLES20.glUniform2f(location, x, y);
    }

    public void uniformVector(String name, float x, float y, float z) {
        int location = uniformLocation(name);
        if (location >= 0) GLES20.glUniform3f(location, x, y, z);
    }

    public void uniformVector(String name, float x, float y, float z, float w) {
        int location = uniformLocation(name);
        if (location >= 0) GLES20.glUniform4f(location, x, y, z, w);
    }

    public void uniformVector(String name, Vector3 vector) {
        uniformVector(name, vector.getX(), vector.getY(), vector.getZ());
    }

    /**
     * As a vec4 of red, green, blue and alpha in 0..1.
     */
    public void uniformColor(String name, Color color) {
        uniformColor(name, color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha());
    }

    public void uniformColor(String name, float red, float green, float blue, float alpha) {
        uniformVector(name, red, green, blue, alpha);
    }

    public void uniformMatrix4(String name, float[] matrix) {
        int location = uniformLocation(name);
        // Uploads one matrix without transposing, read from index 0, so the array needs 16 floats
        // in OpenGL's column-major order.
        if (location >= 0) GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    /**
     * Binds the texture to the next texture unit and points the sampler at it.
     */
    public void uniformTexture(String name, Texture texture) {
        // Checked before the lookup, so an unrenderable texture throws even when the name is
        // missing and the ignore flag is on.
        if (!Texture.isRenderable(texture))
            throw new IllegalArgumentException("Texture for " + name + " is not renderable");
        int location = uniformLocation(name);
        // Returns before a unit is taken, so a skipped name does not shift the units of later
        // textures.
        if (location < 0) return;
        // Post-increment: the first texture gets unit 0 and leaves the counter at 1.
        int unit = shaderTextureQuantity++;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        texture.instance.bind();
        GLES20.glUniform1i(location, unit);
    }

    /**
     * Like uniformTexture, but a missing or not renderable texture is replaced by white.
     */
    public void uniformTextureSafe(String name, Texture texture) {
        if (!Texture.isRenderable(texture)) texture = Texture.white();
        // If even white() is not renderable, nothing is bound and nothing is thrown, unlike
        // uniformTexture.
        if (Texture.isRenderable(texture)) uniformTexture(name, texture);
    }

    public void attributeFloat(String name, NativeFloatBuffer buffer) {
        attribute(name, 1, buffer);
    }

    public void attributeVector2(String name, NativeFloatBuffer buffer) {
        attribute(name, 2, buffer);
    }

    public void attributeVector3(String name, NativeFloatBuffer buffer) {
        attribute(name, 3, buffer);
    }

    public void attributeVector4(String name, NativeFloatBuffer buffer) {
        attribute(name, 4, buffer);
    }

    /**
     * Turns off the attributes given since the last release.
     */
    public void releaseAttributes() {
        // Disables in the order enabled; a location given twice was recorded twice and is disabled
        // twice.
        for (int i = 0; i < enabledAttributeCount; i++) {
            GLES20.glDisableVertexAttribArray(enabledAttributes[i]);
        }
        enabledAttributeCount = 0;
    }

    /**
     * Draws the indexed triangles with the attributes given.
     */
    public void drawTriangles(NativeIntBuffer triangles) {
        // Does not pass through requireShader, so it draws with whatever program and attribute
        // state GL currently holds.
        triangles.instance.drawElements(GLES20.GL_TRIANGLES);
    }

    /**
     * Draws the same indices as lines.
     */
    public void drawLines(NativeIntBuffer triangles) {
        triangles.instance.drawElements(GLES20.GL_LINES);
    }

    /**
     * The color the next clear fills with, 0..1 each.
     */
    public void clearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    public void clearColorDepthBuffer() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private void attribute(String name, int size, NativeFloatBuffer buffer) {
        int location = attributeLocation(name);
        if (location < 0) return;
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer.instance.toFloatBuffer());
        // Grows before storing: recording a 9th location turns the 8-slot array into 16.
        if (enabledAttributeCount == enabledAttributes.length) {
            enabledAttributes = java.util.Arrays.copyOf(enabledAttributes, enabledAttributeCount * 2);
        }
        enabledAttributes[enabledAttributeCount++] = location;
    }

    private int uniformLocation(String name) {
        requireShader();
        int location = GLES20.glGetUniformLocation(program, name);
        if (location < 0 && !ignoreAttributeException)
            throw new IllegalArgumentException("Uniform " + name + " not found in the shader");
        return location;
    }

    private int attributeLocation(String name) {
        requireShader();
        int location = GLES20.glGetAttribLocation(program, name);
        if (location < 0 && !ignoreAttributeException)
            throw new IllegalArgumentException("Attribute " + name + " not found in the shader");
        return location;
    }

    private void requireShader() {
        // Every lookup passes here, so the setters fail before any GL call when withShader hasn't
        // run or releaseShader has.
        if (shader == null) throw new IllegalStateException("No shader: call withShader first");
    }
}
