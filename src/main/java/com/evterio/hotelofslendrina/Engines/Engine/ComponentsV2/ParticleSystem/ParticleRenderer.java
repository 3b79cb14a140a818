/*
 * Draws every registered emitter with one shared shader. Emitters join and leave a static list
 * under that list's lock. preRender builds the GL wrapper and compiles the shader once, and render
 * draws nothing until that has succeeded. For each camera, render sorts emitters by layer and
 * skips filtered or invisible ones. For each remaining emitter it sets the blend mode, matrices
 * and texture, then draws the quads prepared by its ParticleRenderData.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem;

import JAVARuntime.OGLES;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.RuntimeOGLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticleRenderer {

    public static final boolean DEBUG = false;
    /**
     * Shared by every camera. All access goes through synchronized blocks on this list, and render
     * sorts it in place.
     */
    private static final List<ParticleEmitter> particles = new ArrayList<>();
    private static Shader shader;

    private enum CompiledShader {
        None,
        Opengl2,
        OpenGL3,
        Failed;
    }
    /**
     * Stays None until loadShader runs. Failed is permanent, because loadShader only compiles from
     * None.
     */
    private static CompiledShader compiledShader = CompiledShader.None;
    /**
     * Created once by preRender and reused by every render call.
     */
    private static OGLES gl = null;


    public static void addParticle(ParticleEmitter particle) {
        synchronized (particles) {
            particles.add(particle);
        }
    }
    public static void removeParticle(ParticleEmitter particle) {
        synchronized (particles) {
            particles.remove(particle);
        }
    }

    public static void preRender() {
        // Must run before render, because the shader is compiled only here.
        if(gl == null) gl = RuntimeOGLUtils.buildInstance();
        loadShader();
    }

    public static void render(Camera camera, float[] frustum, float[] rotationMatrix) {
        if(!camera.renderParticles()) return;

        // Without a compiled shader nothing is drawn, and this includes the case of a failed
        // compile.
        if(compiledShader == CompiledShader.Failed || compiledShader == CompiledShader.None) {
            log("Can't render particles without compiled shader.");
            return;
        }
        synchronized (particles) {
            // Blending is on and the shader is bound for the whole pass; the per-emitter settings
            // below may turn blending off again.
            BlendUtils.enableBlend();
            gl.withShader(shader.toJAVARuntime());

            try {
                // sort by layer
                Collections.sort(particles, (o1, o2) -> Float.compare(o1.layer, o2.layer));

                // Disables depth mask
                if (!DEBUG) GLES20.glDepthMask(false);

                // Lower layers draw first. Depth writes stay off during the loop so that
                // translucent quads do not hide later ones; DEBUG leaves them on.
                for (int i = 0; i < particles.size(); i++) {
                    // The texture slot count is saved before each emitter and restored after it,
                    // so each emitter's albedo binding starts from the same slot state.
                    int texturesFlag = gl.getShaderTextureQuantity();

                    ParticleEmitter particle = particles.get(i);
                    if (camera.filterParticle(particle) && camera.isVisible(particle, particle.gameObject.transform)) {
                        ParticleRenderData particleRenderData = particle.getRenderData(camera);

                        if (particleRenderData != null) {
                            // Emitters whose last update left no visible particle issue no draw
                            // call.
                            if (particleRenderData.getLastFrameParticles() > 0) {
                                // DRAW PARTICLES

                                if(particle.transparencyBased == ParticleEmitter.TransparencyBased.Disabled) {
                                    BlendUtils.disableBlend();
                                } else {
                                    BlendUtils.enableBlend();
                                }

                                switch(particle.colorMode) {
                                    case Normal:
                                        BlendUtils.setNormalBlend();
                                        break;
                                    case Additive:
                                        BlendUtils.setAdditiveTransparentBlend();
                                        break;
                                }

                                gl.uniformMatrix4("u_VMatrix",rotationMatrix);
                                gl.uniformMatrix4("u_PMatrix",frustum);

                                // The shader receives the enum's position, so reordering the
                                // TransparencyBased values changes what it sees.
                                gl.uniformInt("u_transparencyBased", particle.transparencyBased.ordinal());

                                // apply texture
                                if(TextureInstance.isRenderable(particle.getTextureInstance())) {
                                    gl.uniformTexture("u_albedo", particle.getTextureInstance().toJAVARuntime());
                                } else {
                                    gl.uniformTexture("u_albedo", TextureManager.whiteTexture.toJAVARuntime());
                                }

                                gl.attributeVector3("a_vertice", particleRenderData.getDrawVertices().toJAVARuntime());
                                gl.attributeVector4("a_color", particleRenderData.getDrawColors().toJAVARuntime());
                                gl.attributeVector2("a_uv", particleRenderData.getDrawUvs().toJAVARuntime());

                                // The index count comes from getDrawTriangleCount, six per visible
                                // particle.
                                particleRenderData.getDrawTriangles().drawElements(
                                        4,
                                        particleRenderData.getDrawTriangleCount()
                                );
                            }
                        }
                        gl.setShaderTextureQuantity(texturesFlag);
                    }
                }

                // Enables depth mask
                if (!DEBUG) GLES20.glDepthMask(true);
            } catch (Exception ex) {
                // Errors are only printed; the shader release and blend reset below still run.
                ex.printStackTrace();
            }

            // Leaves GL in a fixed state after the pass: shader released, normal blend set and
            // blending off.
            gl.releaseShader();
            BlendUtils.setNormalBlend();
            BlendUtils.disableBlend();
        }
    }

    private static void loadShader() {
        // Compiles at most once; a failure leaves the state at Failed and is never retried.
        if(compiledShader == CompiledShader.None) {
            Context context = Main.getContext();

            Shader.Builder builder = new Shader.Builder();
            builder.createProgram();

            String vertexCode = Core.classExporter.loadJson("@@ASSET@@"+ OpenGL2.VERTEX_SHADER_FILE,context);
            // Both sources have the [highp] placeholder replaced with the engine's precision
            // setting before compiling.
            vertexCode = fixPrecision(vertexCode);
            builder.setVertexCode(vertexCode);

            String fragmentCode = Core.classExporter.loadJson("@@ASSET@@"+ OpenGL2.FRAGMENT_SHADER_FILE,context);
            fragmentCode = fixPrecision(fragmentCode);
            builder.setFragmentCode(fragmentCode);

            shader = buildOpenGL2Shader(builder);
            // A null shader from a failed compile marks the state Failed, so render skips drawing.
            compiledShader = shader == null ? CompiledShader.Failed : CompiledShader.Opengl2;
            log("Particle shader loaded");
        }
    }
    private static Shader buildOpenGL2Shader(Shader.Builder builder) {
        builder.compileVertex();
        builder.compileFragment();
        // Both stages must compile before the program is created; otherwise null is returned.
        if(!builder.isVertexCompiled() || !builder.isFragmentCompiled()) {
            log("Failed to build shader because vertex or fragment is not compiled.");
            return null;
        }
        return builder.create();
    }

    private static String fixPrecision(String code) {
        return code.replace("[highp]",Core.settingsController.engine.HIGH_PRECISION);
    }

    private static void log(String ms) {
        Log.d("ParticleRenderer", ms);
    }

    public static class OpenGL2 {
        final static String VERTEX_SHADER_FILE = "Engine/Particles/ogl2/vertex";
        final static String FRAGMENT_SHADER_FILE = "Engine/Particles/ogl2/fragment";
    }
}
