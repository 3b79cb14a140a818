/*
 * Holds engine settings: device identifiers, the selected OpenGL version, texture-file settings,
 * GLSL precision qualifier strings and default skybox mesh, shader and texture paths.
 * getOGLVersionFloat reads the version through Core.settingsController.engine rather than from
 * this instance.
 */
package com.evterio.hotelofslendrina.Core.Components.Settings.Engine;

import com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Files.Files;
import com.evterio.hotelofslendrina.Core.Core;

public class Engine {
    public String deviceFirebaseUID;
    public OGLVersion oglVersion;
    public String multiplayerDeviceClient;

    public Files files = new Files();

    //Renderer_configs

    public String HIGH_PRECISION = "highp";
    public String MEDIUM_PRECISION = "mediump";
    public String LOW_PRECISION = "lowp";


    //Skybox:
    public String SKYBOX_MESH = "Engine/Primitives/Models/Cubemap.obj";
    public String SKYBOX_MESH_PANORAMA = "Engine/Primitives/Models/panorama_skybox.obj";
    public boolean SKYBOX_MESH_FROM_ASSETS = true;
    public String SKYBOX_SHADER = "SelfIlumin/Simple";
    public String SKYBOX_Texture = "@@ASSET@@/Engine/Textures/Defaults/DefaultSkybox 002.jpg";



    /**
     * Maps the enum to a number, e.g. GL31 gives 3.1f. Any value without a case reaches default,
     * which prints a stack trace and returns 0.
     */
    public float getOGLVersionFloat(){
        switch (Core.settingsController.engine.oglVersion){
            default:
                try {
                    throw new IllegalArgumentException("Invalid " + Core.settingsController.engine.oglVersion + " version");
                } catch (IllegalArgumentException i){
                    i.printStackTrace();
                }
                return 0;
            case GL2:
                return 2f;
            case GL3:
                return 3f;
            case GL31:
                return 3.1f;
        }
    }

    public void init() {
    }

    public enum OGLVersion {
        GL2,
        GL3,
        GL31
    }
}
