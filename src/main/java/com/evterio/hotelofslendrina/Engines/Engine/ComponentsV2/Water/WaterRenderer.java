/*
 * Holds a process-wide list of Water components and the single shader used for them, all in static
 * state. preRender must run first: it creates the OGLES wrapper once and compiles the shader on
 * the first call. It picks a three-stage program when the GPU supports geometry shaders and a
 * vertex-plus-fragment program otherwise. render then binds that shader, sets the camera view and
 * frustum uniforms for each listed entry and releases it, returning early if no shader compiled.
 * The list's own monitor guards every add, remove and render pass.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Water;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.RuntimeOGLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This controller renders water entities from scene.
 *
 */
public class WaterRenderer {

    public static final boolean DEBUG = false;
    private static final List<Water> waters = new ArrayList<>();
    /**
     * Stays None until loadShader runs, and becomes Failed when vertex or fragment does not
     * compile. render refuses both states.
     */
    private static CompiledShader compiledShader = CompiledShader.None;
    private static OGLES gl = null;
    private static Shader shader;
    /**
     * Set after the first load attempt whether or not it succeeded, so a failed shader is not
     * retried by later preRender calls.
     */
    private static boolean shadersLoaded = false;

    public static void addParticle(Water particle) {
        synchronized (waters) {
            waters.add(particle);
        }
    }

    public static void removeParticle(Water particle) {
        synchronized (waters) {
            waters.remove(particle);
        }
    }


    /**
     * After the first call, repeated calls only check gl and shadersLoaded.
     */
    public static void preRender() {
        if (gl == null)
            gl = RuntimeOGLUtils.buildInstance();
        loadShader();
    }

    public static void render(Camera camera, float[] cameraFrustum, float[] cameraView) {
        if (compiledShader == CompiledShader.Failed || compiledShader == CompiledShader.None) {
            System.out.println("Can't render particles without compiled shader.");
            return;
        }


        synchronized (waters) {
            // The shader is bound once for the whole pass and released after the loop, still under
            // the lock.
            gl.withShader(shader.toJAVARuntime());
            for (int i = 0; i < waters.size(); i++) {
                Water water = waters.get(i);


                // The texture count is read before the uniforms are set and written back unchanged
                // afterwards.
                int texturesFlag = gl.getShaderTextureQuantity();
                OGLES31 gl31 = compiledShader == CompiledShader.OpenGL31 ? ((OGLES31) gl) : null;
                OGLES gl2 = compiledShader == CompiledShader.Opengl2 ? gl : null;

                gl.uniformMatrix4("u_view", cameraView);
                gl.uniformMatrix4("u_frustum", cameraFrustum);
                gl.setShaderTextureQuantity(texturesFlag);
            }
            gl.releaseShader();
        }
    }

    private static void loadShader() {
        if (!shadersLoaded) {
            Context context = Main.getContext();
            Shader.Builder builder = new Shader.Builder();
            builder.createProgram();

            if (supportGeometry()) {
                String vertexCode = Core.classExporter.loadJson("@@ASSET@@" + OpenGL31Shader.VERTEX_SHADER_FILE, context);
                vertexCode = fixPrecision(vertexCode);
                builder.setVertexCode(vertexCode);

                String geometryCode = Core.classExporter.loadJson("@@ASSET@@" + OpenGL31Shader.GEOMETRY_SHADER_FILE, context);
                geometryCode = fixPrecision(geometryCode);
                builder.setGeometryCode(geometryCode);

                String fragmentCode = Core.classExporter.loadJson("@@ASSET@@" + OpenGL31Shader.FRAGMENT_SHADER_FILE, context);
                fragmentCode = fixPrecision(fragmentCode);
                builder.setFragmentCode(fragmentCode);


                shader = buildOpenGL31Shader(builder);
                // A null shader here means the vertex or fragment stage did not compile.
                compiledShader = (shader == null) ? CompiledShader.Failed : CompiledShader.OpenGL31;
            } else {
                String vertexCode = Core.classExporter.loadJson("@@ASSET@@" + OpenGL2.VERTEX_SHADER_FILE, context);
                vertexCode = fixPrecision(vertexCode);
                builder.setVertexCode(vertexCode);

                String fragmentCode = Core.classExporter.loadJson("@@ASSET@@" + OpenGL2.FRAGMENT_SHADER_FILE, context);
                fragmentCode = fixPrecision(fragmentCode);
                builder.setFragmentCode(fragmentCode);

                shader = buildOpenGL2Shader(builder);
                compiledShader = (shader == null) ? CompiledShader.Failed : CompiledShader.Opengl2;
            }
            // Logged whether or not the compile succeeded.
            log("Particle shader loaded");
            shadersLoaded = true;
        }
    }

    private static Shader buildOpenGL31Shader(Shader.Builder builder) {
        // The geometry stage is compiled, but only the vertex and fragment flags decide whether a
        // program is created.
        builder.compileVertex();
        builder.compileGeometry();
        builder.compileFragment();
        boolean vertexCompiled = builder.isVertexCompiled();
        boolean fragmentCompiled = builder.isFragmentCompiled();
        if (vertexCompiled && fragmentCompiled)
            return builder.create();
        return null;
    }

    private static Shader buildOpenGL2Shader(Shader.Builder builder) {
        builder.compileVertex();
        builder.compileFragment();
        boolean vertexCompiled = builder.isVertexCompiled();
        boolean fragmentCompiled = builder.isFragmentCompiled();
        if (vertexCompiled && fragmentCompiled)
            return builder.create();
        return null;
    }

    private static String fixPrecision(String code) {
        // String.replace swaps every literal "[highp]" for the engine's HIGH_PRECISION setting, so
        // each asset uses one token for the configured text.
        return code.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
    }


    private static boolean supportGeometry() {
        return GPUPlatform.isSupportGeometryShader();
    }

    private static void log(String ms) {
        Log.d("ParticleRenderer", ms);
    }

    /**
     * None before loading, Failed after a failed compile, and otherwise the variant that compiled.
     */
    private enum CompiledShader {
        None, Opengl2, OpenGL31, Failed
    }

    /**
     * Asset paths for the geometry-shader variant, read only by loadShader.
     */
    public static class OpenGL31Shader {
        static final String VERTEX_SHADER_FILE = "Engine/Particles/WithGeometry/vertex";
        static final String GEOMETRY_SHADER_FILE = "Engine/Particles/WithGeometry/geometry";
        static final String FRAGMENT_SHADER_FILE = "Engine/Particles/WithGeometry/fragment";
    }

    public static class OpenGL2 {
        static final String VERTEX_SHADER_FILE = "Engine/Particles/WithoutGeometry/vertex";
        static final String FRAGMENT_SHADER_FILE = "Engine/Particles/WithoutGeometry/fragment";
    }

}
