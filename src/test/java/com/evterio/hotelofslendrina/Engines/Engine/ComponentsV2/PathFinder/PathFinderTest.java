/*
 * Checks that a path-finding component placed on a navigation floor finds a route to a target
 * object over a few frames and turns its own object to face that target. The test spawns a goal
 * and a seeker, hands the goal to the seeker's PathFinder, and then draws frames. The search does
 * not finish inside setTarget, so hasPath is false right after the call and true only once frames
 * have run.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PathFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.NavMeshTest;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {

    /**
     * A PathFinder in the world gets its path to the target through AsyncPathFinder and turns its
     * object toward it.
     */
    @Test
    public void findsPathToTargetAndTurnsToIt() throws Exception {
        // NavMeshTest.startOnFloor supplies a playing renderer together with the floor the path is
        // searched on.
        OGLRenderer renderer = NavMeshTest.startOnFloor();

        GameObject goal = new GameObject("Goal", new Transform());
        goal.transform.setPosition(28, 0, 20);
        PathFinder pathFinder = new PathFinder();
        GameObject seeker = new GameObject("Seeker", new Transform(), pathFinder);
        seeker.transform.setPosition(4, 0, 4);
        WorldInstantiate.instantiate(goal);
        WorldInstantiate.instantiate(seeker);
        // No frame has run yet, so the target is known but no path exists.
        pathFinder.setTarget(goal);
        assertFalse(pathFinder.hasPath());

        // Five frames give the search time to finish and the component time to turn the seeker.
        for (int i = 0; i < 5; i++) renderer.onDrawFrame(Start.gl());

        assertTrue(pathFinder.hasPath());
        // The seeker at (4,0,4) and the goal at (28,0,20) differ by 24 in X and 16 in Z. The
        // expected value is the squared length, 576 + 256 = 832, not its root, with a tolerance of
        // 1.
        assertEquals(24 * 24 + 16 * 16, pathFinder.getTargetPathSqrtDistance(), 1f);
        Vector3 forward = seeker.transform.forward(new Vector3());
        // The expected forward is the unit offset toward the goal. With √832 ≈ 28.84, that is
        // 24/28.84 ≈ 0.832 in X and 16/28.84 ≈ 0.555 in Z.
        assertEquals(24 / (float) Math.sqrt(24 * 24 + 16 * 16), forward.getX(), 0.01f);
        assertEquals(16 / (float) Math.sqrt(24 * 24 + 16 * 16), forward.getZ(), 0.01f);
    }
}
