/*
 * GLSurfaceView that sets the EGL client version from Core's settings and installs an OGLRenderer
 * with an RGBA8888, 24-bit depth, no-stencil config. It tells Core when its surface goes away and
 * lets Input claim key events first. Core.settingsController.engine.oglVersion must already hold
 * GL2, GL3 or GL31 when the view is built, because both constructors call createContext and any
 * other value throws.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Input.Input;

public class OGLSurfaceView extends GLSurfaceView {

    private OGLRenderer oglRenderer;

    public OGLSurfaceView(Context context){
        super(context);

        createContext();
    }

    public OGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        createContext();
    }

    public void startRenderer(Context context,OGLRenderer renderer){
        try {
            this.oglRenderer = renderer;

            // The client version has to be set before setRenderer, so it is applied again from the
            // current settings; any exception or error in this block is only printed, which can
            // leave the view without a renderer.
            createContext();

            super.setEGLConfigChooser(8, 8, 8, 8, 24, 0);
            super.setRenderer(renderer);

        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e2){
            e2.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Core.surfaceDestroyed();

       super.surfaceDestroyed(holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching calls Core.surfaceDestroyed too, so one teardown can reach it through both
        // this and surfaceDestroyed.
        Core.surfaceDestroyed();

        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            // A true result consumes the event; an exception from Input is printed and the event
            // goes on to the default dispatch.
            if(Input.onKeyEvent(event)){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    private void createContext(){
        // GL31 still requests a version 3 context; the default branch throws
        // IllegalArgumentException, which the constructors pass to their caller.
        switch (Core.settingsController.engine.oglVersion){
            case GL2:{
                super.setEGLContextClientVersion(2);
            }break;
            case GL3:
            case GL31:{
                super.setEGLContextClientVersion(3);
            }break;
            default:{
                throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
            }
        }
    }

}
