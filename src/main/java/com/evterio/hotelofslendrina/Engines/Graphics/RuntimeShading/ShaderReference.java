/*
 * Pairs a weakly held shader with the GL program and stage ids it owns. Once the shader is
 * collected, validate, weakTest and get report it. The ids stay readable here, so the GL objects
 * can still be deleted.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

import java.lang.ref.WeakReference;

/**
 * A shader's GL ids, kept apart from it so they can be freed after the shader is collected. A
 * geometry id of -1 means there is no geometry stage.
 */
public class ShaderReference {
    private final WeakReference<Shader> weakShader;
    public final int program;
    public final int vertexShader;
    public final int geometryShader;
    public final int fragmentShader;

    /**
     * For a shader without a geometry stage; stores -1 as its geometry id.
     */
    public ShaderReference(Shader shader, int program, int vertexShader, int fragmentShader) {
        this(shader, program, vertexShader, -1, fragmentShader);
    }

    public ShaderReference(Shader shader, int program, int vertexShader, int geometryShader, int fragmentShader) {
        this.weakShader = new WeakReference<>(shader);
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = geometryShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * False once the shader is collected or cleared.
     */
    public boolean validate() {
        return weakShader.get() != null;
    }

    public boolean weakTest() {
        return weakShader.get() != null;
    }

    /**
     * Null once collected, so callers check before use.
     */
    public Shader get() {
        return weakShader.get();
    }
}
