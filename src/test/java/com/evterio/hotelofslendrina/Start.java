/*
 * Holds helpers the other tests share. launch walks the activity chain from the launcher intent to
 * the CompiledPlayer, renderer reads that player's OGLRenderer out of its surface view, and play
 * calls the renderer's callbacks on the test thread in device order, with gl building the GL10
 * each call receives. The start test chains all three for FRAMES frames and prints what was
 * loaded.
 */
package com.evterio.hotelofslendrina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evterio.hotelofslendrina.Activities.CompiledPlayer.CompiledPlayer;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLSurfaceView;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the app as Android would, under Robolectric, and plays the part of the GL thread that
 * GLSurfaceView runs on a device: surface created, surface changed, then frames. Run with
 * mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final int FRAMES = 60;

    /**
     * The GL10 the GL thread hands the renderer: only glGetString answers, with an extensions list.
     */
    public static GL10 gl() {
        // Every other GL10 method answers null, which fits only methods returning void or an
        // object; glGetString gives the same list whatever name is asked for.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? "GL_OES_depth24 GL_OES_texture_float GL_EXT_texture_compression_s3tc" : null);
    }

    /**
     * Launcher intent, splash, permissions screen, then the player; returns the player.
     */
    public static CompiledPlayer launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = follow(launcher);
        // Runs main-looper work due within 1.5 s so the splash can start the next screen; if it
        // has not done so, getNextStartedActivity gives null and follow throws.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The permissions screen gets no looper time, so it must start the player during its own
        // setup.
        Activity permissions = follow(shadowOf(splash).getNextStartedActivity());
        return (CompiledPlayer) follow(shadowOf(permissions).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent) {
        try {
            // The intent needs an explicit component, and it is passed on so the activity sees its
            // extras.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static OGLRenderer renderer(CompiledPlayer player) throws ReflectiveOperationException {
        Field field = OGLSurfaceView.class.getDeclaredField("oglRenderer");
        field.setAccessible(true);
        // oglRenderer is private, so it is read by reflection from the view with id
        // myGLSurfaceView.
        return (OGLRenderer) field.get(player.findViewById(R.id.myGLSurfaceView));
    }

    /**
     * Surface created and changed at the given size, then the given number of frames.
     */
    public static void play(OGLRenderer renderer, int width, int height, int frames) {
        GL10 gl = gl();
        // Created, then changed, then frames, in the order the GL thread calls them; the EGLConfig
        // is null.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        for (int i = 0; i < frames; i++) renderer.onDrawFrame(gl);
    }

    @Test
    public void start() throws Exception {
        CompiledPlayer player = launch();
        play(renderer(player), 1280, 720, FRAMES);
        World world = WorldController.loadedWorld;
        System.out.println("Project: " + ProjectController.getLoadedProjectName() + " at " + ProjectController.getLoadedProjectLocation());
        System.out.println("Frames drawn: " + Engine.frameCount);
        System.out.println("World: " + (world == null ? "none" : world.getObjects().size() + " objects"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console")) System.out.println("Console: " + item.msg);
    }
}
