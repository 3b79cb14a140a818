/*
 * Checks collider ray tracing, reusing the physics test's start, body and frames helpers. Static
 * boxes are placed on the +X axis and given frames to register with the physics engine. Rays are
 * then traced both through Laser and through PhysicsUtils against the engine's physics, checking
 * the object, collider, hit point and face normal they report.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.body;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.frames;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaserTest {

    /**
     * Every ray in these tests runs along +X at y 0. A valid hit therefore has y 0 and a face
     * normal of -X, and its collider is the object's own Collider component.
     */
    private static void assertHit(LaserHit hit, GameObject object, float x) {
        assertNotNull(hit);
        assertSame(object, hit.gameObject);
        assertSame(object.findComponent(Component.Type.Collider), hit.collider);
        assertEquals(x, hit.point.getX(), 1e-3f);
        assertEquals(0f, hit.point.getY(), 1e-3f);
        assertEquals(-1f, hit.faceNormal.getX(), 1e-3f);
    }

    /**
     * Two boxes on a ray along +X: the laser of the running game and the editor-side helper both
     * hit the nearer one on its facing side, with the hit point, the face normal, the object and
     * its collider. A ray too short to reach it, or without a direction, hits nothing.
     */
    @Test
    public void laserAndRayHelpersHitNearestCollider() throws Exception {
        OGLRenderer renderer = start();
        // The near box is expected to show its facing side at x 4, one unit before its position at
        // 5. The far box's facing side is expected at 9.
        GameObject far = body("Far", new Staticbody(), 10, 0, 0, 2, 2, 2);
        GameObject near = body("Near", new Staticbody(), 5, 0, 0, 2, 2, 2);
        // Fifteen frames let the engine pick up both bodies before any ray is traced.
        frames(renderer, 15);

        Ray ray = new Ray(new Vector3(0, 0, 0), new Vector3(1, 0, 0), 20);
        // Both the Laser trace and the PhysicsUtils trace must hit the same near box at the same
        // point.
        assertHit(new Laser().traceColliders(ray), near, 4f);
        assertHit(PhysicsUtils.traceRay(ray, Engine.physicsEngine), near, 4f);
        // A length of 3 stops one unit short of the face at x 4, so there is no hit.
        assertNull(new Laser().traceColliders(new Ray(new Vector3(0, 0, 0), new Vector3(1, 0, 0), 3)));
        // A ray built without a direction is expected to hit nothing rather than fail.
        assertNull(new Laser().traceColliders(new Ray(null)));
        // Starting at x 7, the ray is already past the near box, so the far box at 9 is the first
        // hit.
        assertHit(new Laser().traceColliders(new Ray(new Vector3(7, 0, 0), new Vector3(1, 0, 0), 20)), far, 9f);
    }

    /**
     * A body whose colliders sit on two child objects: a ray reports the body's object, and the
     * child collider (with its object) that it met first from where it starts.
     */
    @Test
    public void rayOnChildCollidersReportsBodyAndChildCollider() throws Exception {
        OGLRenderer renderer = start();
        GameObject body = new GameObject("Body", new Transform());
        body.transform.setPosition(0, 0, 5);
        // The body has a static controller but no collider of its own. Its colliders come only
        // from the two children instantiated under it.
        body.getObjectPhysics().setPhysicsController(new Staticbody());
        WorldInstantiate.instantiate(body);
        GameObject[] children = new GameObject[2];
        for (int i = 0; i < 2; i++) {
            children[i] = new GameObject("Child" + i, new Transform());
            // The children sit at x 3 and x 6, and the rays run at z 5, the body's depth.
            children[i].transform.setPosition(3 * (i + 1), 0, 0);
            children[i].addComponent(new Collider());
            WorldInstantiate.instantiate(children[i], body);
        }
        frames(renderer, 15);

        for (int i = 0; i < 2; i++) {
            // The first ray, from x 0, meets child 0 at 2.5. The second starts at x 3, the middle
            // of child 0, and is expected to report child 1 at 5.5. So the collider the ray starts
            // inside is not the one reported.
            LaserHit hit = new Laser().traceColliders(new Ray(new Vector3(3 * i, 0, 5), new Vector3(1, 0, 0), 20));
            assertNotNull(hit);
            assertSame(body, hit.gameObject);
            assertSame(children[i], hit.colliderObject);
            assertSame(children[i].findComponent(Component.Type.Collider), hit.collider);
            // The expected x is 3 * (i + 1) - 0.5, which gives 2.5 and 5.5.
            assertEquals(3 * (i + 1) - 0.5f, hit.point.getX(), 1e-3f);
        }
    }
}
