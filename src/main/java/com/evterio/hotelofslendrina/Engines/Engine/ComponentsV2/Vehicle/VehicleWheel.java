/*
 * Links a scene object to one wheel of a Bullet RaycastVehicle owned by the VehiclePhysics on the
 * master parent. Each update checks which VehiclePhysics that is; when it changes, the wheel
 * leaves the old one and registers with the new. The physics side then calls addToVehicle to
 * create the WheelInfo and updateValues to push tuning. After a simulation step, getValues reads
 * the wheel transform back. Steering and torque are cached here so they survive until the wheel is
 * added, and leave clears every runtime link on disable or detach.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle;

import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;
import com.bulletphysics.dynamics.vehicle.WheelInfo;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * A wheel of the VehiclePhysics on its master parent. It joins that vehicle where its object sits
 * on the chassis, hanging down on its suspension with the axle along X. A Model wheel's object is
 * moved and turned with the simulated wheel after each step.
 */
public class VehicleWheel extends Component {
    public static String SERIALIZED_NAME = "VehicleWheel";

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return VehicleWheel.class;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Physics";
            }
        });
    }

    public enum Type {
        /** Only simulated; the object stays where it was put. */
        Physics,
        /** The object follows the simulated wheel. */
        Model
    }

    @Expose public Type type = Type.Model;
    @Expose public float radius = 0.5f;
    @Expose public float suspensionRestLength = 0.6f;
    @Expose public float rollInfluence = 0.1f;

    /**
     * Set in addToVehicle and cleared in leave. While it is null the wheel belongs to no vehicle,
     * and the methods that need it do nothing.
     */
    public transient WheelInfo wheelInfo;
    private transient VehiclePhysics vehiclePhysics;
    private transient RaycastVehicle vehicle;
    /**
     * Kept in degrees and converted to radians only when written into the WheelInfo.
     */
    private transient float steering;
    private transient float torque;

    public VehicleWheel() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // An object with no master parent is treated as its own master.
        GameObject master = gameObject.masterParent != null ? gameObject.masterParent : gameObject;
        VehiclePhysics physics = master.getObjectPhysics().getVehiclePhysics();
        // Because references are compared, this runs only when the vehicle changes, including to
        // or from null. A wheel is therefore never added twice to the same physics.
        if (physics != vehiclePhysics) {
            leave();
            vehiclePhysics = physics;
            if (physics != null) physics.addWheel(this);
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        leave();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        leave();
    }

    private void leave() {
        if (vehiclePhysics != null) vehiclePhysics.removeWheel(this);
        vehiclePhysics = null;
        vehicle = null;
        wheelInfo = null;
    }

    /**
     * Adds this wheel to the vehicle at its object's place on the chassis.
     */
    public void addToVehicle(RaycastVehicle vehicle, VehicleTuning tuning, VehiclePhysics physics) {
        // The connection point is the wheel's position in the chassis's local space. The chassis
        // is the physics object, or the master parent when that is unset.
        GameObject chassis = physics.gameObject != null ? physics.gameObject : gameObject.masterParent;
        Vector3 local = chassis.transform.inverseTransformPoint(gameObject.transform.getGlobalPosition());
        Vector3f connection = new Vector3f(local.getX(), local.getY(), local.getZ());

        this.vehicle = vehicle;
        this.vehiclePhysics = physics;
        // Direction (0, -1, 0) hangs the wheel downward and axle (-1, 0, 0) lies along X. false
        // marks it as not a front wheel.
        wheelInfo = vehicle.addWheel(connection, new Vector3f(0f, -1f, 0f), new Vector3f(-1f, 0f, 0f), suspensionRestLength, radius, tuning, false);
        wheelInfo.rollInfluence = rollInfluence;
        // clientInfo links the Bullet wheel back to this component.
        wheelInfo.clientInfo = this;
        // Applies steering and torque that were set before the wheel joined, so they are not lost.
        wheelInfo.steering = (float) Math.toRadians(steering);
        wheelInfo.engineForce = torque;
    }

    /**
     * Takes the vehicle's current suspension tuning and this wheel's own sizes.
     */
    public void updateValues(VehiclePhysics physics, VehicleTuning tuning) {
        // A wheel that has not joined a vehicle has nothing to update.
        if (wheelInfo == null) return;
        // Stiffness, damping, friction and travel come from the shared tuning. Radius, rest length
        // and roll influence are this wheel's own, so edits to them reach the running wheel.
        wheelInfo.suspensionStiffness = tuning.suspensionStiffness;
        wheelInfo.wheelsDampingCompression = tuning.suspensionCompression;
        wheelInfo.wheelsDampingRelaxation = tuning.suspensionDamping;
        wheelInfo.frictionSlip = tuning.frictionSlip;
        wheelInfo.maxSuspensionTravelCm = tuning.maxSuspensionTravelCm;
        wheelInfo.wheelsRadius = radius;
        wheelInfo.suspensionRestLength1 = suspensionRestLength;
        wheelInfo.rollInfluence = rollInfluence;
    }

    /**
     * Reads the simulated wheel back after a step; a Model wheel's object takes its place.
     */
    public void getValues() {
        if (wheelInfo == null || vehicle == null || vehiclePhysics == null || gameObject == null) return;
        int index = vehiclePhysics.findWheelID(this);
        // The index is checked against the vehicle's wheel count before Bullet is asked for that
        // wheel.
        if (index < 0 || index >= vehicle.getNumWheels()) return;
        // Recomputes the wheel's world transform from the chassis and the suspension. false asks
        // for the chassis transform without interpolation.
        vehicle.updateWheelTransform(index, false);
        // A Physics wheel stops here: its transform is computed, but its object is not moved.
        if (type != Type.Model) return;

        com.bulletphysics.linearmath.Transform world = wheelInfo.worldTransform;
        Quat4f rotation = new Quat4f();
        world.getRotation(rotation);
        GameObject parent = gameObject.getParent();
        // Without a parent, the object takes the world position and rotation directly.
        if (parent == null) {
            gameObject.transform.setPosition(world.origin);
            gameObject.transform.setRotation(rotation);
            return;
        }
        if (parent == vehiclePhysics.gameObject) {
            // Under the chassis itself, the chassis body's transform of this step is exact.
            com.bulletphysics.linearmath.Transform local = vehicle.getChassisWorldTransform(new com.bulletphysics.linearmath.Transform());
            // After these two steps, local holds chassis inverse times wheel: the wheel's
            // transform relative to the chassis.
            local.inverse();
            local.mul(world);
            local.getRotation(rotation);
            gameObject.transform.setPosition(local.origin);
            gameObject.transform.setRotation(rotation);
            return;
        }
        // For any other parent, the position goes through the parent's inverse transform, and the
        // rotation becomes the inverse of the parent's global rotation times the wheel's rotation.
        Vector3 local = parent.transform.inverseTransformPoint(new Vector3(world.origin));
        Quat4f parentInverse = parent.transform.getGlobalRotation().toQuat4f(new Quat4f());
        parentInverse.inverse();
        rotation.mul(parentInverse, rotation);
        gameObject.transform.setPosition(local);
        gameObject.transform.setRotation(rotation);
    }

    /**
     * Steering angle in degrees.
     */
    public void setSteering(float degrees) {
        steering = degrees;
        // The value is forwarded only while the wheel is attached; otherwise it waits for
        // addToVehicle.
        if (vehiclePhysics != null) vehiclePhysics.setSteering(degrees, vehiclePhysics.findWheelID(this));
    }

    /**
     * Engine force on this wheel.
     */
    public void setTorque(float torque) {
        this.torque = torque;
        if (vehiclePhysics != null) vehiclePhysics.setTorque(torque, vehiclePhysics.findWheelID(this));
    }

    @Override
    public String getTittle() {
        return "VehicleWheel";
    }

    @Override
    public Component.Type getType() {
        return Component.Type.VehicleWheel;
    }

    @Override
    public Component clone() {
        // Copies only the exposed settings. The clone starts detached and joins a vehicle on its
        // own first update.
        VehicleWheel wheel = new VehicleWheel();
        wheel.type = type;
        wheel.radius = radius;
        wheel.suspensionRestLength = suspensionRestLength;
        wheel.rollInfluence = rollInfluence;
        return wheel;
    }
}
