/*
 * Static controller for wireframe drawing over the OpenGL ES wrappers of the JAVARuntime layer.
 * Each frame, preRender lazily builds a wrapper for the configured GL version, onCamera runs per
 * camera, and posRender clears each live wireframe's render flag so it draws again only after its
 * next update(). The entry points take the OGLES31 path only when the wrapper is OGLES31 and the
 * GPU reports geometry-shader support; otherwise they take the OGLES2 path. Wireframes are tracked
 * through weak references in a ScheduledList, so a collected wireframe is skipped rather than kept
 * alive.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Wireframe;

import JAVARuntime.Camera;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.util.Log;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Modules.UpdateModule;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Utils.ScheduledList.ScheduledList;

import java.lang.ref.WeakReference;

public class WireframeRenderer {
    public static final boolean DEBUG = false;

    /**
     * Hooks the renderer into the engine's update modules; each parallelUpdate call forwards to
     * the static update().
     */
    private static final UpdateModule UPDATE_MODULE = new UpdateModule() {
        @Override
        public void parallelUpdate() {
            WireframeRenderer.update();
        }
    };
    private static final ScheduledList<Reference> wireframeList = new ScheduledList<>();
    private static OGLES2 ogles;

    private static Shader shaderOGL31 = null;
    private static Shader shaderOGL2 = null;
    private static final float[] modelView = new float[16];

    public final static String
            VERTEX_SHADER_FILE_OGL2 = "Engine/UtilsShaders/Wireframe/ogl2/vertex.vshader",
            FRAGMENT_SHADER_FILE_OGL2 = "Engine/UtilsShaders/Wireframe/ogl2/fragment.fshader",
    VERTEX_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/vertex.vshader",
            GEOMETRY_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/geometry.gshader",
            FRAGMENT_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/fragment.fshader";

    public static void update(){}

    public static void preRender(){
        // The wrapper is created once, from the engine setting at the time of the first call, and
        // kept for later frames; an unrecognised version throws instead of leaving it null.
        if(oglesRunt == null){
            switch (Core.settingsController.engine.oglVersion){
                case GL2:
                    oglesRunt = new OGLES2(null);
                    break;
                case GL3:
                    oglesRunt = new OGLES3(null);
                    break;
                case GL31:
                    oglesRunt = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
            }
        }

        // Checking geometry support as well as the wrapper type means an OGLES31 wrapper on a GPU
        // without geometry shaders takes the OGLES2 overload, the same as GL2 and GL3.
        if(oglesRunt instanceof OGLES31 && supportGeometry())
            preRender((OGLES31) oglesRunt);
        else
            preRender((OGLES2) oglesRunt);
    }

    /**
     * Relies on preRender having set oglesRunt; before that the instanceof test fails and null is
     * passed to the OGLES2 overload.
     */
    public static void onCamera(final Camera camera, final float[] frustum_matrix, final float[] worldMatrix){
        if(oglesRunt instanceof OGLES31 && supportGeometry())
            onCamera((OGLES31) oglesRunt, camera, frustum_matrix, worldMatrix);
        else
            onCamera((OGLES2) oglesRunt, camera, frustum_matrix, worldMatrix);
    }

    public static void posRender(){
        // Index loop over the scheduled list; a collected wireframe fails validate() and is passed
        // over, since get() would return null for it.
        for(int i=0; i < wireframeList.size(); i++){
            Reference reference = wireframeList.get(i);
            if(reference.validate()){
                Wireframe wf = reference.get();
                wf.setRendered();
            }
        }
    }

    private static void preRender(OGLES2 ogles){}

    private static void preRender(OGLES31 ogles){}

    private static void onCamera(OGLES2 ogles, final Camera camera, final float[] frustum_matrix, final float[] world){}

    private static boolean validateRenderOf(final Wireframe wf, final Camera regCamera){
        return false;
    }

    public static boolean beginDraw(final float[] frustum_matrix){ return false; }

    public static void drawImmediate(final Vertex vertex, ColorINT color, final float[] worldMatrix, final float[] model, int lineWidth) {
    }

    public static void endDraw(){}

    /**
     * Attaches the shader for the current mode once, guarded by shaderAttached; if that mode's
     * shader is not prepared it returns false without setting the flag, so a later call tries
     * again. Otherwise the result only tells whether the wrapper is non-null.
     */
    private static boolean attachShader(OGLES2 ogles){
        if(!shaderAttached){
            if(mode == Mode.OGL2){
                if(shaderOGL2 == null) return false;
                ogles.withShader(shaderOGL2.toJAVARuntime());
            }else if(mode == Mode.OGL31){
                if(shaderOGL31 == null) return false;
                ogles.withShader(shaderOGL31.toJAVARuntime());
            }
            shaderAttached = true;
        }
        return ogles != null;
    }

    public static void add(Wireframe wireframe){}

    public static void remove(Wireframe wireframe){}

    private static void prepareShaderOGL31(){}

    private static void prepareShaderOGL2(){}

    private static boolean supportGeometry(){
        return GPUPlatform.isSupportGeometryShader();
    }

    /**
     * Chooses which shader attachShader uses; it starts as OGL2.
     */
    private static Mode mode = Mode.OGL2;

    private static OGLES oglesRunt = null;
    private static boolean shaderAttached = false;

    private static void log(final String ms){
        Log.d("WireFrameRenderer", ms);
    }

    /**
     * Holds a wireframe weakly; validate() reports whether it is still reachable before get() is
     * used.
     */
    static class Reference{
        final WeakReference<Wireframe> weakMR;

        Reference(Wireframe wf){
            weakMR = new WeakReference<>(wf);
        }

        boolean validate(){
            return weakMR.get() != null;
        }

        Wireframe get(){
            return weakMR.get();
        }
    }

    public enum Mode{
        OGL2, OGL31
    }
}
