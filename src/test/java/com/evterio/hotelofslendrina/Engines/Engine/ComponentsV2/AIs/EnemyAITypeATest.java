/*
 * Tests EnemyAITypeA on the NavMeshTest floor by drawing frames by hand. frames moves the shadowed
 * system clock 16 ms before each draw, so the AI's timing advances with the frame count. The first
 * test covers walking toward a patrol point, switching to chase once a Player-tagged object is in
 * view, and attacking it through the target's applyDamage. The second checks that the enemy
 * arrives at each of two patrol points in turn.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PathFinder.PathFinder;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.NavMeshTest;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnemyAITypeATest {

    /**
     * Makes a named object at (x, 0, z) with a fresh transform; the caller still has to
     * instantiate it.
     */
    private static GameObject object(String name, float x, float z) {
        GameObject object = new GameObject(name, new Transform());
        object.transform.setPosition(x, 0, z);
        return object;
    }

    /**
     * Draws count frames at 16 ms each, so 40 frames are about 0.64 s of game time.
     */
    private static void frames(OGLRenderer renderer, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // The engine's clock is the host's, which moves only when told to.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
        }
    }

    /**
     * A script on the target, as a game would have it, that takes the enemy's attacks.
     */
    public static class Health extends JAVARuntime.Component {
        /**
         * Holds each amount passed to applyDamage, in order, so the test sees whether and how hard
         * the enemy hit.
         */
        final List<Float> damage = new ArrayList<>();

        public void applyDamage(float amount) {
            damage.add(amount);
        }
    }

    /**
     * The enemy walks toward its patrol point while nothing tagged is in view; once a tagged
     * object comes into its field of view it chases that one instead, and within reach it stops
     * and attacks it through the target's applyDamage.
     */
    @Test
    public void patrolsThenChasesTaggedTarget() throws Exception {
        OGLRenderer renderer = NavMeshTest.startOnFloor();

        GameObject points = object("Points", 0, 0);
        WorldInstantiate.instantiate(points);
        // Patrol points are children of one parent, and setPoints is given that parent. The only
        // point stands at (4, 28), straight ahead of the enemy at (4, 4).
        WorldInstantiate.instantiate(object("Point", 4, 28), points);
        EnemyAITypeA enemy = new EnemyAITypeA();
        GameObject body = object("Enemy", 4, 4);
        body.addComponent(enemy);
        body.addComponent(new PathFinder());
        WorldInstantiate.instantiate(body);
        enemy.setPoints(points);
        Engine.getGameSettings().getTagSystem().addTag("Player");
        // The tag must exist in the tag system before the field of view can target it by name.
        enemy.getFieldOfView().setTargetsTag("Player");

        frames(renderer, 40);
        assertEquals(EnemyAITypeA.State.Walking, enemy.getState());
        // With nothing tagged in view, the enemy walks straight along z: x stays at 4 within 0.05
        // while z grows.
        assertEquals(4, body.transform.getGlobalPositionX(), 0.05f);
        assertTrue(body.transform.getGlobalPositionZ() > 4.05f);

        // Tagged as a world file holds it, ahead of the enemy (which faces +Z) within its 45
        // degree view and 10 units: seen, and the enemy turns and walks toward it.
        float z = body.transform.getGlobalPositionZ();
        String guid = Engine.getGameSettings().getTagSystem().getTagByName("Player").getGuid().toString();
        // The object refers to its tag by guid, the way a saved world holds it, so the guid is
        // looked up from the tag's name first.
        GameObject player = GameObject.deserialize("{name:Player,tag:{guid:'" + guid + "'}}", true, false);
        // The target is 2 units to the side and 6 ahead: about 6.3 units away and about 18 degrees
        // off the forward axis.
        player.transform.setPosition(6, 0, z + 6);
        Health health = new Health();
        // Health is attached through its engine-side component; that is the path by which the
        // enemy's attack reaches applyDamage.
        player.addComponent(health.getEngineComponent());
        WorldInstantiate.instantiate(player);
        frames(renderer, 40);
        assertEquals(EnemyAITypeA.State.Walking, enemy.getState());
        // The state is still Walking, but x has moved from 4 toward the player's 6, so it is now
        // chasing.
        assertTrue(body.transform.getGlobalPositionX() > 4.05f);
        assertTrue(health.damage.isEmpty());

        // The player moves to 0.5 units straight ahead of the enemy, within reach.
        player.transform.setPosition(body.transform.getGlobalPositionX(), 0, body.transform.getGlobalPositionZ() + 0.5f);
        frames(renderer, 2);
        // Two frames let the enemy notice and stop; x is then taken as its resting position.
        float x = body.transform.getGlobalPositionX();
        frames(renderer, 5);
        assertEquals(EnemyAITypeA.State.Attacking, enemy.getState());
        // Exact equality: attacking doesn't move the enemy at all.
        assertEquals(x, body.transform.getGlobalPositionX(), 0);
        // One hit of 10 within these five frames; a second hit in that span would fail the check.
        assertEquals(Arrays.asList(10f), health.damage);
    }

    /**
     * Patrolling between two points, the enemy walks until it is within its swap distance of each
     * point before it stops and turns to the next.
     */
    @Test
    public void patrolReachesEachPoint() throws Exception {
        OGLRenderer renderer = NavMeshTest.startOnFloor();

        GameObject points = object("Points", 0, 0);
        WorldInstantiate.instantiate(points);
        // The second point stands where the enemy starts, so the patrol goes out to (4, 14) and
        // back.
        GameObject[] point = { object("Point", 4, 14), object("Point", 4, 4) };
        WorldInstantiate.instantiate(point[0], points);
        WorldInstantiate.instantiate(point[1], points);
        EnemyAITypeA enemy = new EnemyAITypeA();
        GameObject body = object("Enemy", 4, 4);
        body.addComponent(enemy);
        body.addComponent(new PathFinder());
        WorldInstantiate.instantiate(body);
        enemy.setPoints(points);

        // frame caps both waits at 1500 frames in all, so a stuck AI ends the loop instead of
        // hanging.
        int frame = 0;
        // For each point in turn, wait for walking to start and then to stop. The enemy must then
        // be idle and near that point.
        for (GameObject p : point) {
            while (enemy.getState() != EnemyAITypeA.State.Walking && frame++ < 1500) frames(renderer, 1);
            while (enemy.getState() == EnemyAITypeA.State.Walking && frame++ < 1500) frames(renderer, 1);
            assertEquals(EnemyAITypeA.State.Idle, enemy.getState());
            // The bound 2 * 2 is compared with the XZ result, i.e. within 2 units of the point.
            assertTrue(body.transform.globalSqrtDistanceIgnoreY(p) <= 2 * 2);
        }
    }
}
