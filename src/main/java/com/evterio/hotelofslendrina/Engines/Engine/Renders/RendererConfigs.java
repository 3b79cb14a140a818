/*
 * Static setup of rendering settings held in Core. coreStart reads the highest GLES version the
 * device reports, stores the matching Engine.OGLVersion and passes it to OGLES.migrateToOGL; it
 * has to run before an OGLSurfaceView is built, since the view picks its context version from that
 * setting. onSurfaceCreated, called by OGLRenderer on the GL thread, picks the shader float
 * precision keyword and then notifies the optional listener.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Engine;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.nio.IntBuffer;

public class RendererConfigs {

    /**
     * Optional; when null, surface creation skips the notification, and when set it is called on
     * every surface creation.
     */
    public static OnConfigsGetted onConfigsGetted;

    public static void coreStart(Activity context){

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        // The version string, for example "3.2", is parsed as a number: 2.0 or lower maps to GL2,
        // 3.0 to GL3, while 3.1 or 3.2 exceed 3 and map to GL31.
        double oglVersion = Double.parseDouble(info.getGlEsVersion());
        System.out.println("Max supported OGL Version: " + oglVersion);
        if(oglVersion <= 2) {
            Core.settingsController.engine.oglVersion = Engine.OGLVersion.GL2;
        }else if(oglVersion <= 3) {
            Core.settingsController.engine.oglVersion = Engine.OGLVersion.GL3;
        }else{
            Core.settingsController.engine.oglVersion = Engine.OGLVersion.GL31;
        }

        OGLES.migrateToOGL(Core.settingsController.engine.oglVersion);
    }

    public static void onSurfaceCreated(){
        calculatePrecision();

        if(onConfigsGetted != null){
            onConfigsGetted.onLoaded();
        }
    }



    // Takes the values   glGetShaderPrecisionFormat and calculates the precision from it
    public static void calculatePrecision() {

        // The range of the precision  [min , max]
        IntBuffer range = IntBuffer.allocate(2);
        // The precision
        IntBuffer precision = IntBuffer.allocate(1);

        // The -999 sentinel stays if the query writes nothing, and a precision of -999 selects
        // mediump.
        range.put(0, -999);
        range.put(1, -999);
        precision.put(0,-999);

        // Query the high float precision of the vertex shader
        OGLES.glGetShaderPrecisionFormat(GLES20.GL_VERTEX_SHADER, GLES20.GL_HIGH_FLOAT, range, precision);

        String precisionString = String.valueOf(precision.get(0));

        int precTemp = Mathf.stringToInt(precisionString);
        // The precision value is in bits; for example 23 selects highp, while a device reporting
        // 10 gets mediump.
        if(precTemp >= 23){
            Core.settingsController.engine.HIGH_PRECISION = ("highp");
        }else{
            Core.settingsController.engine.HIGH_PRECISION = ("mediump");
        }

    }

}
