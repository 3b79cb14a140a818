/*
 * Bridges GLSurfaceView's renderer callbacks to Core, keeping the EGL config and the latest
 * surface size so each frame call can pass them along. On surface creation it first sets shader
 * precision through RendererConfigs, then reads the GL extension string to raise a texture
 * compression flag on TextureManager, and only then calls Core.onSurfaceCreated. Android calls
 * onSurfaceChanged after onSurfaceCreated, so the size handed to Core on the first creation is
 * still 0 by 0.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OGLRenderer implements GLSurfaceView.Renderer {

    private Context context;
    private int width;
    private int height;
    private EGLConfig eglConfig;
    public Type type;

    public OGLRenderer(Context context,Type type){
        this.context = context;
        this.type = type;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        Core.onDrawFrame(width,height,unused,eglConfig,context);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        this.eglConfig = config;

        RendererConfigs.onSurfaceCreated();

        String extensions = unused.glGetString(GLES20.GL_EXTENSIONS);
        // PVRTC support leaves both flags untouched; otherwise ATITC wins over S3TC, so at most
        // one flag is set here, and this method never clears either.
        if(!extensions.contains("GL_IMG_texture_compression_pvrtc")){
            // Check if it supports ATITC
            if(extensions.contains("GL_AMD_compressed_ATC_texture") || extensions.contains("GL_ATI_texture_compression_atitc")){
                TextureManager.COMPRESSION_ATITC = true;
            }
            else if (extensions.contains("GL_OES_texture_compression_S3TC") || extensions.contains("GL_EXT_texture_compression_s3tc")){
                TextureManager.COMPRESSION_S3TC = true;
            }
        }

       Core.onSurfaceCreated(unused,config,context,width,height);
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Core sees the new size before the fields change; the next onDrawFrame then passes the
        // same values.
        Core.onSurfaceChanged(w,h);
        this.width = w;
        this.height = h;
    }

    /**
     * Reads one pending GL error flag, which glGetError also clears, and returns GLU's description
     * of it, or an empty string when there is none.
     */
    public static String getShaderOutput(){
        int errorCheckValue = GLES20.glGetError();
        if(errorCheckValue != GLES20.GL_NO_ERROR){
            return GLU.gluErrorString(errorCheckValue);
        }
        return "";
    }

    public enum Type{
        Normal,
        HPOPEditor
    }

}
