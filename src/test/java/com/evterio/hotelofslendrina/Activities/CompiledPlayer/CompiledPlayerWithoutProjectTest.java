/*
 * Checks that a player opened with an empty project name stops during setup, before any page
 * listener or GL renderer is created. EndingPlayer's Finish override lets the test observe that
 * end.
 */
package com.evterio.hotelofslendrina.Activities.CompiledPlayer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLSurfaceView;
import com.evterio.hotelofslendrina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The player opened with no project loaded (nothing ran LoadCompiled in this JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class CompiledPlayerWithoutProjectTest {

    /**
     * Records the end instead of exiting the test's JVM.
     */
    public static class EndingPlayer extends CompiledPlayer {
        boolean ended;

        @Override
        public void Finish() {
            ended = true;
        }
    }

    @Test
    public void emptyProjectNameEndsThePlayerBeforeItStarts() throws Exception {
        // setup drives the activity through create, start and resume, so any early Finish has
        // already happened when get returns.
        EndingPlayer player = Robolectric.buildActivity(EndingPlayer.class).setup().get();
        assertTrue(ProjectController.getLoadedProjectName().isEmpty());
        assertTrue(player.ended);
        assertNull(Main.pageToMainListener);
        // oglRenderer is private in OGLSurfaceView and is read by reflection; null means no
        // renderer was attached to the surface view.
        Field renderer = OGLSurfaceView.class.getDeclaredField("oglRenderer");
        renderer.setAccessible(true);
        assertNull(renderer.get(player.findViewById(R.id.myGLSurfaceView)));
    }
}
