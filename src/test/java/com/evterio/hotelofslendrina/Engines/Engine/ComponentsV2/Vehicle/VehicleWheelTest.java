/*
 * Runs a Bullet vehicle through three phases of 60 frames: settling on its suspension, driving
 * under engine force, and steering. The setup is a wide static floor and a chassis Rigidbody with
 * VehiclePhysics. It has four child wheels that each carry a VehicleWheel. Each phase is measured
 * against the one before, so a change in one phase shifts the checks of the next.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle;

import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.body;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.frames;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleWheelTest {

    /**
     * A chassis with four wheels settles on its suspension above the floor; engine force on the
     * wheels drives it straight along its forward axis, and steering the front wheels turns it
     * off that line.
     */
    @Test
    public void vehicleDrivesAndSteers() throws Exception {
        OGLRenderer renderer = start();
        // A 200×1×200 floor centred at y = -0.5 has its top face at y = 0.
        body("Floor", new Staticbody(), 0, -0.5f, 0, 200, 1, 200);
        Rigidbody chassisBody = new Rigidbody();
        chassisBody.mass = 10;
        GameObject chassis = body("Chassis", chassisBody, 0, 1.5f, 0, 1, 1, 1);
        ((Collider) chassis.findComponent(Component.Type.Collider)).scale = new Vector3(1, -0.5f, 3);
        chassis.getObjectPhysics().setVehiclePhysics(new VehiclePhysics());
        List<VehicleWheel> wheels = new ArrayList<>();
        List<VehicleWheel> front = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            GameObject wheelObject = new GameObject("Wheel" + i, new Transform());
            // Wheels 0 and 1 sit at z = 1.5 and form the front pair, while 2 and 3 sit at z =
            // -1.5. Even indices go to x = -1 and odd ones to x = 1.
            wheelObject.transform.setPosition(i % 2 == 0 ? -1 : 1, 0, i < 2 ? 1.5f : -1.5f);
            VehicleWheel wheel = new VehicleWheel();
            wheelObject.addComponent(wheel);
            WorldInstantiate.instantiate(wheelObject, chassis);
            wheels.add(wheel);
            if (i < 2) front.add(wheel);
        }

        frames(renderer, 60);
        float restY = chassis.transform.getGlobalPositionY();
        // Settling must leave the chassis below its start of 1.5 but above 0.5, clear of the
        // floor.
        assertTrue("rests at " + restY, restY > 0.5f && restY < 1.5f);
        // Before any torque, the chassis must not drift along Z.
        assertEquals(0f, chassis.transform.getGlobalPositionZ(), 0.05f);

        // The same torque on all four wheels should push the car straight along its forward axis.
        for (VehicleWheel wheel : wheels) wheel.setTorque(30);
        frames(renderer, 60);
        float z = chassis.transform.getGlobalPositionZ();
        // Only the distance along Z is checked, not its sign.
        assertTrue("drove to " + z, Math.abs(z) > 1f);
        // Staying within 0.1 of x = 0 shows the drive was straight.
        assertEquals(0f, chassis.transform.getGlobalPositionX(), 0.1f);

        for (VehicleWheel wheel : front) wheel.setSteering(25);
        frames(renderer, 60);
        assertTrue("turned to " + chassis.transform.getGlobalPositionX(), Math.abs(chassis.transform.getGlobalPositionX()) > 0.5f);
        // The car keeps moving further along Z while turning, beyond where the straight phase
        // ended.
        assertTrue(Math.abs(chassis.transform.getGlobalPositionZ()) > Math.abs(z));
    }
}
