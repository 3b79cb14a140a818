/*
 * Tests three physics controllers in a started world: an AreaTrigger, a ForceField and a
 * Characterbody. Each test calls start() first, since frames() advances the renderer it returns.
 * Objects are built with the shared body helper from a name, a controller, a position and a size.
 * collisionWith then reports, after some frames, whether one controller currently touches another,
 * or null if it does not.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.body;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.collisionWith;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.frames;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhysicsBodiesTest {

    /**
     * A box falling through a trigger is reported by the trigger while inside, passes through
     * it untouched, and drops out of the report once it has left.
     */
    @Test
    public void areaTriggerReportsWhatEntersAndLeaves() throws Exception {
        OGLRenderer renderer = start();
        AreaTrigger trigger = new AreaTrigger();
        // The trigger spans y -0.5 to 0.5, and the 1-high box starts at y 3, above it, with
        // gravity on by default.
        body("Trigger", trigger, 0, 0, 0, 4, 1, 4);
        GameObject box = body("Box", new Rigidbody(), 0, 3, 0, 1, 1, 1);

        boolean seenInside = false;
        // The loop runs at most 150 frames and stops as soon as the box is below y -3, where it
        // has fully left the trigger. That bound also keeps a stuck box from running forever.
        for (int i = 0; i < 150 && box.transform.getGlobalPositionY() > -3f; i++) {
            frames(renderer, 1);
            float y = box.transform.getGlobalPositionY();
            if (collisionWith(trigger, box) != null) {
                seenInside = true;
                // The centres overlap while the box's y is between -1 and 1, since each body is
                // half a unit thick. The ±1.5 band leaves room for the distance the box can fall
                // in one frame.
                assertTrue("reported at " + y, y < 1.5f && y > -1.5f);
            }
        }
        assertTrue(seenInside);
        // This fails if the trigger blocked the box instead of letting it pass through.
        assertTrue(box.transform.getGlobalPositionY() <= -3f);
        // Two more frames let the trigger drop a body that was last reported in the frame it left.
        frames(renderer, 2);
        assertNull(collisionWith(trigger, box));
    }

    /**
     * A weightless box inside a field that adds velocity along the field's forward is pushed
     * along +Z; its twin outside the field stays where it is.
     */
    @Test
    public void forceFieldPushesBodiesInside() throws Exception {
        OGLRenderer renderer = start();
        // A 6-unit field centred on the origin covers -3 to 3 on every axis, so z -2 is inside and
        // x 10 is well outside. It adds velocity of strength 4 along the field's forward, which
        // here is +Z.
        body("Field", new ForceField(4f, ForceField.ForceType.AddVelocity, ForceField.Direction.Forward), 0, 0, 0, 6, 6, 6);
        Rigidbody insideBody = new Rigidbody();
        // With gravity off, only the field can move a body. That is why the outside twin must stay
        // at z -2 to within 1e-4.
        insideBody.useGravity = false;
        GameObject inside = body("Inside", insideBody, 0, 0, -2, 1, 1, 1);
        Rigidbody outsideBody = new Rigidbody();
        outsideBody.useGravity = false;
        GameObject outside = body("Outside", outsideBody, 10, 0, -2, 1, 1, 1);

        frames(renderer, 40);
        // The body started at z -2, so it must have moved more than 0.5 along +Z in 40 frames. Its
        // x staying at 0 shows the push has no sideways part.
        assertTrue("at " + inside.transform.getGlobalPositionZ(), inside.transform.getGlobalPositionZ() > -1.5f);
        assertEquals(0f, inside.transform.getGlobalPositionX(), 0.01f);
        assertEquals(-2f, outside.transform.getGlobalPositionZ(), 1e-4f);
    }

    /**
     * A character standing on a floor walks along its forward and stops at a wall, touching it;
     * the floor holds it up meanwhile, and both are reported.
     */
    @Test
    public void characterbodyWalksAndStopsAtWall() throws Exception {
        OGLRenderer renderer = start();
        GameObject floor = body("Floor", new Staticbody(), 0, -0.5f, 0, 20, 1, 20);
        GameObject wall = body("Wall", new Staticbody(), 0, 2, 4, 10, 4, 1);
        Characterbody character = new Characterbody();
        // The walker is built by hand rather than through body() because its controller is
        // attached through getObjectPhysics before it is instantiated.
        GameObject walker = new GameObject("Walker", new Transform());
        // The floor is centred at y -0.5 and is 1 high, so its top is at y 0. The walker starts at
        // y 1 above it.
        walker.transform.setPosition(0, 1, 0);
        walker.getObjectPhysics().setPhysicsController(character);
        WorldInstantiate.instantiate(walker);

        // Ten frames let the character settle on the floor before it is told to walk.
        frames(renderer, 10);
        character.setForwardSpeed(3f);
        frames(renderer, 15);
        // Fifteen frames at forward speed 3 must carry it past z 0.3, which proves it moves along
        // +Z.
        assertTrue(walker.transform.getGlobalPositionZ() > 0.3f);
        // The extra 120 frames give it time to reach the wall and show that it stays there rather
        // than passing through.
        frames(renderer, 120);
        // Wall face at z 3.5, capsule radius 0.5.
        assertEquals(3f, walker.transform.getGlobalPositionZ(), 0.05f);
        // A y still at 1 means the floor kept holding the character up all the while it walked.
        assertEquals(1f, walker.transform.getGlobalPositionY(), 0.05f);
        assertNotNull(collisionWith(character, wall));
        // Standing counts as touching: a character's contacts count up to 0.05 apart.
        assertNotNull(collisionWith(character, floor));
    }
}
