/*
 * Checks that VehicleAI sets the wheel controls of a car from where its target lies. The car is a
 * chassis with a Rigidbody and VehiclePhysics, plus child wheels that each carry a VehicleWheel
 * and a VehicleAIWheel marking the wheel as steering, torque, or both. The AI finds its target
 * through the target's GUID in JSON, as a world file stores it. After frames, the test reads each
 * wheel's Bullet wheelInfo for the steering angle and the engine force. The second test adds an AI
 * wheel that lacks a VehicleWheel and shows the real wheels are still driven.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonParser;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleAITest {

    /**
     * Builds a wheel child of chassis at (x, 0, 1) when it steers and at (x, 0, -1) when it does
     * not. It returns the VehicleWheel so the caller can read its wheelInfo.
     */
    private static VehicleWheel wheel(GameObject chassis, float x, boolean steer, boolean torque) {
        VehicleWheel wheel = new VehicleWheel();
        VehicleAIWheel aiWheel = new VehicleAIWheel();
        aiWheel.setSteerWheel(steer);
        aiWheel.setTorqueWheel(torque);
        GameObject object = new GameObject("Wheel", new Transform(), wheel);
        object.addComponent(aiWheel);
        object.transform.setPosition(x, 0, steer ? 1 : -1);
        WorldInstantiate.instantiate(object, chassis);
        return wheel;
    }

    private static void frames(OGLRenderer renderer, int count) {
        for (int i = 0; i < count; i++) renderer.onDrawFrame(Start.gl());
    }

    /**
     * A car's AI turns its steering wheels fully toward the side its target is on and drives its
     * torque wheels, in reverse when the target is behind and it is set to.
     */
    @Test
    public void steersWheelsTowardTarget() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        GameObject target = new GameObject("Target", new Transform());
        target.transform.setPosition(10, 0, 10);
        WorldInstantiate.instantiate(target);
        // As a world file holds it: the target by its unique GUID.
        VehicleAI ai = (VehicleAI) Component.deserialize(JsonParser.parseString("{serializedComponentType:VehicleAI,reverseWhenTargetIsBehind:true,"
                + "targetReference:{guid:'" + target.getGuid().getUniqueGUID() + "'}}"));
        // The same AI instance is kept so that it, and not a copy, is the one on the chassis.
        GameObject chassis = new GameObject("Car", new Transform(), ai);
        chassis.transform.setPosition(0, 5, 0);
        // Both physics pieces are set before instantiate, so the chassis enters the world as a
        // vehicle.
        chassis.getObjectPhysics().setPhysicsController(new Rigidbody());
        chassis.getObjectPhysics().setVehiclePhysics(new VehiclePhysics());
        WorldInstantiate.instantiate(chassis);
        // Both wheels sit at x = 1: the front one only steers and the back one only drives.
        VehicleWheel front = wheel(chassis, 1, true, false);
        VehicleWheel back = wheel(chassis, 1, false, true);

        // Twenty frames let the wheels be registered with the vehicle; wheelInfo stays null until
        // then.
        frames(renderer, 20);
        assertNotNull(front.wheelInfo);
        // The target at (10,0,10) lies to +X and ahead. The steering wheel goes to the full 25°,
        // kept in radians, rather than an angle proportional to the offset.
        assertEquals(Math.toRadians(25), front.wheelInfo.steering, 1e-4);
        assertEquals(0, back.wheelInfo.steering, 0);
        // Only the torque wheel gets the engine force of 100; the steering-only wheel gets 0 and
        // never steers the back.
        assertEquals(100, back.wheelInfo.engineForce, 0);
        assertEquals(0, front.wheelInfo.engineForce, 0);

        // The target moves to -X while still ahead. Steering flips to -25° and the force stays
        // forward.
        target.transform.setPosition(-10, 5, 10);
        frames(renderer, 2);
        assertEquals(Math.toRadians(-25), front.wheelInfo.steering, 1e-4);
        assertEquals(100, back.wheelInfo.engineForce, 0);

        // The target is now behind, at -Z. With reverseWhenTargetIsBehind set, the force turns to
        // -100. Two frames are enough because the AI sets the values on each frame.
        target.transform.setPosition(-10, 5, -10);
        frames(renderer, 2);
        assertEquals(-100, back.wheelInfo.engineForce, 0);
    }

    /**
     * An AI wheel on an object without a VehicleWheel is passed over, and the car's other wheels
     * are still driven.
     */
    @Test
    public void wheelWithoutVehicleWheelLeavesTheOthersDriven() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        GameObject target = new GameObject("Target", new Transform());
        target.transform.setPosition(10, 0, 10);
        WorldInstantiate.instantiate(target);
        VehicleAI ai = (VehicleAI) Component.deserialize(JsonParser.parseString("{serializedComponentType:VehicleAI,"
                + "targetReference:{guid:'" + target.getGuid().getUniqueGUID() + "'}}"));
        GameObject chassis = new GameObject("Car", new Transform(), ai);
        // No position is set, so the chassis stays at the origin and the target at (10,0,10) lies
        // to +X.
        chassis.getObjectPhysics().setPhysicsController(new Rigidbody());
        chassis.getObjectPhysics().setVehiclePhysics(new VehiclePhysics());
        WorldInstantiate.instantiate(chassis);
        // This AI wheel is marked as steering but its object has no VehicleWheel.
        VehicleAIWheel bare = new VehicleAIWheel();
        bare.setSteerWheel(true);
        WorldInstantiate.instantiate(new GameObject("Bare", new Transform(), bare), chassis);
        // Two frames run the AI with only the bare wheel present before a real wheel is added.
        frames(renderer, 2);
        VehicleWheel front = wheel(chassis, 1, true, false);

        frames(renderer, 20);
        // The real front wheel still reaches full lock, so the bare wheel did not stop the others
        // from being driven.
        assertEquals(Math.toRadians(25), front.wheelInfo.steering, 1e-4);
    }
}
