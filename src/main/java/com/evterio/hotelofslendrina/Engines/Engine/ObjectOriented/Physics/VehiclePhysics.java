/*
 * Drives a Bullet RaycastVehicle built on the chassis of the game object's active Rigidbody
 * controller. While the game runs, update() attaches the vehicle when that controller is a
 * Rigidbody and detaches it when the controller is gone, is of another type, or is a different
 * instance. The wheel list holds VehicleWheel objects that join the vehicle when it is created, or
 * right away if it already exists. Torque, brake and steering calls pass straight to Bullet by
 * wheel index. Suspension settings go through a shared VehicleTuning that is refreshed each frame
 * when staticConfigs is false.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.CustomVehicleRaycaster;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class VehiclePhysics implements Serializable {
    /**
     * Transient, so after deserialization these are null until create() runs again.
     */
    private transient RaycastVehicle vehicle;
    private transient VehicleTuning tuning;
    public @Expose float maxSuspensionTravelCm = 50;
    public @Expose float suspensionCompression = 0.7f;
    public @Expose float suspensionDamping = 0.8f;
    public @Expose float suspensionStiffness = 40;
    public @Expose boolean staticConfigs = true;
    public transient boolean isOnPhysics;
    public transient GameObject gameObject;
    public transient Rigidbody rigidbody;
    /**
     * Transient too, which is why addWheel and removeWheel rebuild the list when it is null.
     */
    private transient List<VehicleWheel> wheels = new LinkedList<>();
    public final @Expose ExposableLayerReference layerReference = new ExposableLayerReference();
    private @Expose InspectorEditor editor;
    /**
     * Steering limits and speed are transient; they are not saved and must be set again through
     * the setters.
     */
    public transient float minSteerAngle;
    public transient float maxSteerAngle;
    public transient float maxSpeed = 0;
    JAVARuntime.VehiclePhysics run;

    public VehiclePhysics() {

    }

    public VehiclePhysics(float maxSuspensionTravelCm, float suspensionCompression, float suspensionDamping, float suspensionStiffness, boolean staticConfigs) {
        this.maxSuspensionTravelCm = maxSuspensionTravelCm;
        this.suspensionCompression = suspensionCompression;
        this.suspensionDamping = suspensionDamping;
        this.suspensionStiffness = suspensionStiffness;
        this.staticConfigs = staticConfigs;
    }

    public void update(GameObject gameObject){
        this.gameObject = gameObject;
        // The scale is forced to 1 on every update.
        gameObject.transform.setScale(1f);

        if (GameController.isRunning()) {

            // Attaching happens only while the game is running and the active controller is a
            // Rigidbody, whose Bullet body becomes the chassis.
            if (!isOnPhysics && this.gameObject.getObjectPhysics().getActivePhysicsController() != null && this.gameObject.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody){
                this.rigidbody = ((Rigidbody)this.gameObject.getObjectPhysics().getActivePhysicsController());
                addToPhysics();
            }

            if (isOnPhysics) {
                if (gameObject.getObjectPhysics().getActivePhysicsController() == null || !(this.gameObject.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody)) {
                    this.removeFromPhysics();
                }

                // A swapped controller detaches here and, because the attach check above already
                // ran, the vehicle is rebuilt on the new Rigidbody in the next update.
                if (this.rigidbody != gameObject.getObjectPhysics().getActivePhysicsController()) {
                    this.removeFromPhysics();
                }

                if (isOnPhysics && vehicle != null) {
                    // With staticConfigs off, edits to the public suspension fields reach the
                    // tuning and every wheel each frame; otherwise they apply only when the
                    // vehicle is created.
                    if (!staticConfigs) {
                        updateTunning();
                        for (int i = 0; i < wheels.size(); i++) {
                            VehicleWheel wheel = wheels.get(i);
                            wheel.updateValues(this, tuning);
                        }
                    }
                }
            }
        }
    }

    public void disabledUpdate(GameObject gameObject){
        this.gameObject = gameObject;
        if (isOnPhysics){
            removeFromPhysics();
        }
    }

    public void disable(){
        if (isOnPhysics){
            removeFromPhysics();
        }
    }

    public void posPhysic(){
        if (vehicle != null) {
            for (int i = 0; i < wheels.size(); i++) {
                VehicleWheel wheel = wheels.get(i);
                try {
                    // Each wheel reads back its simulated values; an exception is printed and the
                    // loop moves on to the other wheels.
                    wheel.getValues();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addToPhysics(){
        this.create(rigidbody.getBulletRigibody(), Engine.physicsEngine.dynamicsWorld);
        Engine.physicsEngine.dynamicsWorld.addVehicle(vehicle);
        // isOnPhysics is set only after create() and addVehicle complete, so an exception there
        // leaves the flag false.
        isOnPhysics = true;
    }

    private void removeFromPhysics(){
        isOnPhysics = false;
        Engine.physicsEngine.dynamicsWorld.removeVehicle(vehicle);
        vehicle = null;
        rigidbody = null;
    }

    public void create(RigidBody chasis, DynamicsWorld dynamicsWorld){
        // updateTunning runs even when the tuning already exists, so a rebuilt vehicle always uses
        // the current field values.
        createDefaultTunning();
        updateTunning();

        vehicle = new RaycastVehicle(null, chasis, new CustomVehicleRaycaster(dynamicsWorld, layerReference));
        // Bullet's axis order here is right = X, up = Y, forward = Z.
        vehicle.setCoordinateSystem(0, 1, 2);

        for (int i = 0; i < wheels.size(); i++) {
            VehicleWheel wheel = wheels.get(i);
            // Wheels join the vehicle in list order.
            wheel.addToVehicle(vehicle, tuning, this);
        }
    }

    public void addWheel(VehicleWheel wheel){
        if (wheels == null){
            wheels = new LinkedList<>();
        }

        wheels.add(wheel);

        // A wheel added after creation joins the live vehicle at once with the current tuning.
        if (vehicle != null){
            wheel.addToVehicle(vehicle, tuning, this);
        }
    }

    public void removeWheel(VehicleWheel wheel){
        if (wheels == null){
            wheels = new LinkedList<>();
        }
        wheels.remove(wheel);
        if (vehicle != null){
            // Removes the wheel's entry from the live vehicle directly, which shifts the index of
            // later wheels.
            vehicle.wheelInfo.remove(wheel.wheelInfo);
        }
    }

    @Override
    public VehiclePhysics clone() {
        // Copies only the five suspension settings; wheels, layer reference and steering limits
        // are not carried over.
        return new VehiclePhysics(this.maxSuspensionTravelCm, this.suspensionCompression, this.suspensionDamping, this.suspensionStiffness, this.staticConfigs);
    }

    public int findWheelID(VehicleWheel wheel) {
        return wheels.indexOf(wheel);
    }

    public void setTorque(float val, int torqueReferenceID) {
        if (vehicle != null) {
            try {
                vehicle.applyEngineForce(val, torqueReferenceID);
            } catch (AssertionError e) {
                Console.logError("Vehicle physics invalid wheel id " + torqueReferenceID);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBrake(float val, int brakeReferenceID) {
        if (vehicle != null) {
            try {
                vehicle.setBrake(val, brakeReferenceID);
            } catch (AssertionError e) {
                Console.logError("Vehicle physics invalid wheel id " + brakeReferenceID);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSteering(float val, int steerReferenceID) {
        if (vehicle != null) {
            try {
                // The caller passes degrees; Bullet receives radians.
                vehicle.setSteeringValue(Mathf.toRadians(val), steerReferenceID);
            } catch (AssertionError e) {
                Console.logError("Vehicle physics invalid wheel id " + steerReferenceID);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Narrows steering as speed rises. Example: maxSteer 30, minSteer 5, maxSpeed 100 and speed 50
     * give a percentage of 0.5 and rvMax 15, so Limit is 15 and a request of 25 degrees becomes
     * 15. At speed 100 or more rvMax falls to 0 or below and is clamped up to 5.
     */
    public void setSteeringRV(float val, int steerReferenceID) {
        if (vehicle != null) {
            float MathPercentage = Mathf.abs(vehicle.getCurrentSpeedKmHour()) / Mathf.abs(maxSpeed);
            float rvMin = this.minSteerAngle;
            float rvMax = this.maxSteerAngle - (this.maxSteerAngle * MathPercentage);

            float Limit = Mathf.abs(Mathf.clamp(rvMin, rvMax, this.maxSteerAngle));

            float _val = Mathf.clamp(-Limit, val, Limit);

            try {
                vehicle.setSteeringValue(Mathf.toRadians(_val), steerReferenceID);
            } catch (AssertionError e) {
                Console.logError("Vehicle physics invalid wheel id " + steerReferenceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public float getSpeedInKMH() {
        if (vehicle != null) {
            try {
                float f = vehicle.getCurrentSpeedKmHour();
                // A NaN speed is reported as 0, the same value returned when there is no vehicle
                // or the call fails.
                if (Float.isNaN(f)){
                    return 0.0f;
                }
                return f;
            } catch (AssertionError | Exception e) {
                e.printStackTrace();
            }
        }
        return 0.0f;
    }

    public void setMaxSpeed(float v) {
        maxSpeed = v;
    }

    public void setMinSteerAngle(float v) {
        minSteerAngle = v;
    }

    public void setMaxSteerAngle(float v) {
        maxSteerAngle = v;
    }

    public List<VehicleWheel> getWheels() {
        return wheels;
    }

    private void updateTunning() {
        // Compression and damping are fractions of 2·sqrt(stiffness). Example: stiffness 40 gives
        // about 12.65, so compression 0.7 becomes about 8.85 and damping 0.8 about 10.12. Friction
        // slip is always 1.
        float targetDamping = Mathf.sqrt(suspensionStiffness) * 2f;

        tuning.frictionSlip = 1f;
        tuning.maxSuspensionTravelCm = maxSuspensionTravelCm;
        tuning.suspensionCompression = targetDamping * suspensionCompression;
        tuning.suspensionDamping = targetDamping * suspensionDamping;
        tuning.suspensionStiffness = suspensionStiffness;
    }

    private void createDefaultTunning() {
        // Builds the tuning only once; later changes go through updateTunning.
        if (tuning == null) {
            tuning = new VehicleTuning();
            updateTunning();
        }
    }

    public InspectorEditor getEditor() {
        // Created on first request, because an instance built without it has a null editor.
        if (editor == null) {
            editor = new InspectorEditor();
        }
        return editor;
    }

    public JAVARuntime.VehiclePhysics toJAVARuntime() {
        // Cached, so each call returns the same wrapper.
        if (run == null) {
            run = new JAVARuntime.VehiclePhysics(this);
        }
        return run;
    }
}
