/*
 * Builds one instance of each subsystem when the class first loads, in the order declared, and
 * passes the GL renderer's lifecycle calls (surface created, changed, each frame, destroyed,
 * context lost) on to the static Engine. The only logic of its own is opening the start world on
 * the first surface of a loaded project. Each frame runs in a fixed order: time first, then engine
 * work and input, then drawing of the loaded world, then the after-frame step.
 */
package com.evterio.hotelofslendrina.Core;

import android.content.Context;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JCompiler;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Components.Settings.SettingsController;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the app's parts and hands the renderer's calls on to the Engine.
 */
public class Core {
    /**
     * Static and final, so every part of the app reaches the same instances; for example,
     * LoadCompiled starts the compiler through jCompiler.
     */
    public static final SettingsController settingsController = new SettingsController();
    public static final ProjectController projectController = new ProjectController();
    public static final JCompiler jCompiler = new JCompiler();
    public static final ClassExporter classExporter = new ClassExporter();
    public static final Console console = new Console();
    public static final WorldController worldController = new WorldController();

    /**
     * The world a project starts in, a path in the project.
     */
    private static final String START_WORLD = "start.world";

    /**
     * The project the player had when its state was last saved.
     */
    public static String lostContextWithProject;

    /**
     * The first surface of a loaded project also opens its start world, once the engine knows its
     * GL thread (the project's scripts are loaded by then). A project without one runs an empty
     * world.
     */
    public static void onSurfaceCreated(GL10 gl, EGLConfig config, Context context, int width, int height){
        Engine.onSurfaceCreated(gl, config);

        // Skipped once a world is loaded, so a recreated surface keeps the world that is running,
        // and skipped when no project name is set, so nothing is opened.
        if(WorldController.loadedWorld == null && !ProjectController.getLoadedProjectName().isEmpty()){
            worldController.loadWorld(START_WORLD, context);
        }
    }

    public static void onSurfaceChanged(int width, int height){
        Engine.onSurfaceChanged(width, height);
    }

    /**
     * One frame: the frame's delta time, queued engine work and input, then the loaded world (the
     * player has no editor world), then the frame counters.
     */
    public static void onDrawFrame(int width, int height, GL10 gl, EGLConfig config, Context context){
        // Time is advanced before any other work of the frame.
        Time.addFrame();
        Engine.onFrameUpdate(context);
        // loadedWorld is read again every frame, so a world loaded later is drawn from the next
        // frame on.
        Engine.onDrawFrame(WorldController.loadedWorld, null);
        Engine.afterFrameUpdate(context);
    }

    public static void surfaceDestroyed(){
        Engine.surfaceDestroyed();
    }

    /**
     * The GL context is gone with the old activity: the engine drops what it held in it.
     */
    public static void lostContext(Context context){
        Engine.lostContext();
    }
}
