/*
 * Robolectric tests of the compiled player's lifecycle. Each test launches it with Start.launch
 * and, where frames are needed, drives the renderer with Start.play and onDrawFrame on the test
 * thread. The state checked is static (Core.settingsController, Engine, Screen, Time, Input,
 * Main.pageToMainListener), so a test that needs a known starting value resets it first, as with
 * reservedClasses and HIGH_PRECISION.
 */
package com.evterio.hotelofslendrina.Activities.CompiledPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.View;

import com.evterio.hotelofslendrina.Activities.Main.Activities.OnPageChangeListener;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JCompiler;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Engine.OGLVersion;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.R;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player as the launcher starts it (Start.launch) and the GL thread drives it (Start.play).
 */
@RunWith(RobolectricTestRunner.class)
public class CompiledPlayerTest {

    @Test
    public void launchGoesFromSplashThroughPermissionsToThePlayer() {
        CompiledPlayer player = Start.launch();
        assertFalse(player.isFinishing());
        // Launch must leave the activity alive, the player as Main's static context and the page
        // state at InGame.
        assertSame(player, Main.getContext());
        assertEquals(Main.CurrentPage.InGame, Main.pageToMainListener.getCurrentPage());
    }

    @Test
    public void playerStartsProjectScriptsGlAndRenderer() throws Exception {
        // A device with GL ES 3.0.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x30000;
        // Set on the ActivityManager shadow before launch, since the oglVersion check expects
        // launch to have read it.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // Cleared so that assertNotNull below proves this launch ran the script runtime's start,
        // and not an earlier test in the same JVM.
        JCompiler.reservedClasses = null;

        CompiledPlayer player = Start.launch();
        assertEquals("@compiled@", ProjectController.getLoadedProjectName());
        // The script runtime ran its start before the player went on.
        assertNotNull(JCompiler.reservedClasses);
        assertEquals(OGLVersion.GL3, Core.settingsController.engine.oglVersion);

        OGLRenderer renderer = Start.renderer(player);
        assertEquals(OGLRenderer.Type.Normal, renderer.type);
        // Nulled so that the check below shows play chose the precision itself from the GPU's
        // answer.
        Core.settingsController.engine.HIGH_PRECISION = null;
        Start.play(renderer, 1280, 720, 0);
        // The host's GPU reports no highp float.
        assertEquals("mediump", Core.settingsController.engine.HIGH_PRECISION);
        // The width and height handed to play become the Screen size.
        assertEquals(1280, Screen.getWidth());
        assertEquals(720, Screen.getHeight());
    }

    @Test
    public void framesAreCountedAndTimeAdvances() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 1280, 720, 0);
        // The project has no start world: the frames run over an empty one.
        assertEquals(0, WorldController.loadedWorld.getObjects().size());
        // Counters are read before the loop because earlier frames in this JVM have already moved
        // them; only the difference is checked.
        int frameCount = Engine.frameCount, frameID = Engine.getFrameID();
        for (int i = 0; i < Start.FRAMES; i++) renderer.onDrawFrame(Start.gl());
        assertEquals(frameCount + Start.FRAMES, Engine.frameCount);
        assertEquals(frameID + Start.FRAMES, Engine.getFrameID());
        assertTrue(Time.getUnscaledDeltaTime() > 0);
        assertTrue(Time.getScaledDeltaTime() > 0);
    }

    @Test
    public void softKeyboardIsSeenFromTheVisibleFrame() {
        CompiledPlayer player = Start.launch();
        View content = player.findViewById(R.id.contentView);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The root view height is the full window. Shrinking the display to half of it makes the
        // visible frame smaller than the window.
        int height = content.getRootView().getHeight();

        // The keyboard covers the lower part of the window.
        display.setHeight(height / 2);
        // The layout request and idleMainLooper run the pending layout pass before the keyboard
        // flag is read.
        content.requestLayout();
        ShadowLooper.idleMainLooper();
        assertTrue(Input.keyboardOpenFront.get());

        // Restoring the full height must clear the flag again, so the check works in both
        // directions.
        display.setHeight(height);
        content.requestLayout();
        ShadowLooper.idleMainLooper();
        assertFalse(Input.keyboardOpenFront.get());
    }

    @Test
    public void pauseAndResumeTellThePageListeners() {
        CompiledPlayer player = Start.launch();
        final List<Main.CurrentPage> pages = new ArrayList<>();
        OnPageChangeListener listener = pages::add;
        CompiledPlayer.addPageChangeListener(listener);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();

        instrumentation.callActivityOnPause(player);
        assertEquals(Main.CurrentPage.OutOfApp, Main.pageToMainListener.getCurrentPage());
        instrumentation.callActivityOnResume(player);
        // The listener is registered through a static method, so it is removed here to stop it
        // from collecting pages in later tests.
        CompiledPlayer.removePageChangeListener(listener);

        // Pause reports OutOfApp and resume reports InGame, each exactly once and in that order.
        assertEquals(Arrays.asList(Main.CurrentPage.OutOfApp, Main.CurrentPage.InGame), pages);
        assertEquals(Main.CurrentPage.InGame, Main.pageToMainListener.getCurrentPage());
    }
}
