/*
 * Exercises four prototyping components: a blinking light, a sliding door, a laser ray cast and a
 * pressable button. Each one is built from JSON in the form a world file stores, put on a freshly
 * spawned object, and driven by drawing frames. The components move by elapsed frame time, so each
 * check waits on a condition through framesUntil instead of counting frames. Every test starts its
 * own renderer through start, and every wait gives up after 20 s, which fails the enclosing
 * assertTrue.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PrototypingTest {

    /**
     * Launches the app, takes its renderer and starts play at 320×240 before any object is
     * spawned.
     */
    private static OGLRenderer start() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        return renderer;
    }

    /**
     * Draws frames until the condition holds (at most 20 s); the components move by frame time.
     */
    private static boolean framesUntil(OGLRenderer renderer, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time. A condition that never holds returns false instead of
        // looping forever.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            renderer.onDrawFrame(Start.gl());
            // A 5 ms pause lets real time, and so frame time, advance between frames.
            Thread.sleep(5);
        }
        return true;
    }

    private static Component fromJson(String json) {
        // Component.deserialize picks the component class from serializedComponentType and fills
        // the other keys. Callers cast the result, so the type named must match the cast.
        return Component.deserialize(JsonParser.parseString(json));
    }

    /**
     * The position is set before instantiate, so the object enters the world already at (x, y, z).
     */
    private static GameObject spawn(String name, float x, float y, float z, Component component) {
        Transform transform = new Transform();
        transform.setPosition(x, y, z);
        GameObject object = new GameObject(name, transform, component);
        WorldInstantiate.instantiate(object);
        return object;
    }

    /**
     * The light of the object goes up on the pattern's '1' steps and down on its '0' steps.
     */
    @Test
    public void blinkLightBlinksItsLight() throws Exception {
        OGLRenderer renderer = start();
        // The Light is kept in a variable because the waits below read its intensity directly.
        Light light = (Light) fromJson("{serializedComponentType:Light}");
        GameObject object = spawn("Lamp", 0, 0, 0, light);
        // The pattern '1100' has two on steps and then two off steps, blended by lerpSpeed.
        // Intensity moves gradually rather than jumping, so the checks use thresholds 0.8 and 0.2
        // instead of exactly 1 and 0.
        object.addComponent(fromJson("{serializedComponentType:BlinkLight,pattern:'1100',frequency:0.15,"
                + "offIntensity:0,onIntensity:1,lerpSpeed:15}"));

        assertTrue(framesUntil(renderer, () -> light.intensity > 0.8f));
        assertTrue(framesUntil(renderer, () -> light.intensity < 0.2f));
        // A third wait, back up again, shows the pattern repeats after its off steps.
        assertTrue(framesUntil(renderer, () -> light.intensity > 0.8f));
    }

    /**
     * An opened door slides its distance along its direction and, with autoClose, back after the
     * delay; a locked door ignores open.
     */
    @Test
    public void directionalDoorOpensAndCloses() throws Exception {
        OGLRenderer renderer = start();
        // The door slides 2 along +X, so from x = 3 it should open to x = 5.
        DirectionalDoor door = (DirectionalDoor) fromJson("{serializedComponentType:DirectionalDoor,"
                + "movementDirection:{x:1,y:0,z:0},movementDistance:2,movementSpeed:8,autoClose:true,closeDelay:1}");
        GameObject object = spawn("Door", 3, 0, 1, door);
        // The open position is measured from the start position the door records on a frame, so
        // open is only called after that start position exists.
        assertTrue(framesUntil(renderer, () -> door.getStartPosition() != null));

        door.open();
        // Worked number: 3 + 2 = 5, tested as > 4.9. Y and Z must stay at their spawn values 0 and
        // 1.
        assertTrue(framesUntil(renderer, () -> object.transform.getPosition().getX() > 4.9f));
        assertEquals(0f, object.transform.getPosition().getY(), 1e-4f);
        assertEquals(1f, object.transform.getPosition().getZ(), 1e-4f);
        // autoClose with closeDelay 1 clears isOpen by itself, and the door then slides back
        // toward x = 3.
        assertTrue(framesUntil(renderer, () -> !door.isOpen()));
        assertTrue(framesUntil(renderer, () -> object.transform.getPosition().getX() < 3.1f));

        door.lock();
        door.open();
        // The door is checked straight after open, with no frame between.
        assertFalse(door.isOpen());
    }

    /**
     * The laser goes from the object along its forward axis and reports the collider it meets.
     */
    @Test
    public void laserCastingReportsWhatItHits() throws Exception {
        OGLRenderer renderer = start();
        // The target's collider gets a Staticbody so it exists in the physics world the laser
        // queries.
        GameObject target = spawn("Target", 10, 5, 10, fromJson("{serializedComponentType:Collider}"));
        target.getObjectPhysics().setPhysicsController(new Staticbody());
        LaserCasting laser = (LaserCasting) fromJson("{serializedComponentType:LaserCasting,distance:50}");
        // The caster sits 10 units in front of the target along +Z, within the distance of 50.
        // Finding a hit therefore relies on the object's default forward axis pointing to +Z.
        GameObject caster = spawn("Caster", 10, 5, 0, laser);

        assertTrue(framesUntil(renderer, () -> laser.getHitObject() != null));
        assertSame(target, laser.getHitObject());
        // The caster itself must not move.
        assertEquals(10f, caster.transform.getPosition().getX(), 0f);
        assertEquals(10f, laser.getHitPoint().getX(), 1e-3f);
        assertEquals(5f, laser.getHitPoint().getY(), 1e-3f);
        // The hit lies on the caster's side of the target's centre, so its Z falls between 8 and
        // 10 while X and Y match the ray.
        assertTrue(laser.getHitPoint().getZ() > 8f && laser.getHitPoint().getZ() < 10f);
    }

    /**
     * A pressed button sinks its distance along its direction and comes back after the reset
     * delay; a locked one can't be pressed.
     */
    @Test
    public void physicalButtonPresses() throws Exception {
        OGLRenderer renderer = start();
        PhysicalButton button = (PhysicalButton) fromJson("{serializedComponentType:PhysicalButton,"
                + "movementDirection:{x:0,y:-1,z:0},movementDistance:0.5,resetDelay:1,lerpSpeed:8}");
        GameObject object = spawn("Button", 0, 2, 0, button);
        // A few frames run before the press so the button has gone through its first updates.
        for (int i = 0; i < 3; i++) renderer.onDrawFrame(Start.gl());

        button.press();
        // press sets the pressed state at once, before any frame is drawn.
        assertTrue(button.isPressed());
        // Worked number: 2 - 0.5 = 1.5, tested as < 1.55 to allow for the lerp.
        assertTrue(framesUntil(renderer, () -> object.transform.getPosition().getY() < 1.55f));
        assertTrue(framesUntil(renderer, () -> !button.isPressed()));
        // Back at its rest height of 2, tested as > 1.95.
        assertTrue(framesUntil(renderer, () -> object.transform.getPosition().getY() > 1.95f));

        button.setLocked(true);
        button.press();
        // A locked button is checked straight after press, with no frame between.
        assertFalse(button.isPressed());
    }
}
