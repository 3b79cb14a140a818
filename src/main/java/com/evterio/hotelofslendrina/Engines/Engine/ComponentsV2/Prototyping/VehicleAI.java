/*
 * Drives the wheels registered by VehicleAIWheel components toward the object held in
 * targetReference, while the game runs and is not paused. Each parallel update reads the target's
 * position and takes the normalized direction to it from the vehicle. From that direction it takes
 * two signs: a steering side from the signed angle about the world up axis, and a drive direction
 * that turns negative only when reverse is enabled and the target lies behind. It writes those
 * signs, scaled by maxSteerAngle and maxTorque, to each wheel's VehicleWheel. Wheels join and
 * leave through addWheel/removeWheel, which lock the same list monitor that the update holds while
 * it iterates.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.ObjectReference;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class VehicleAI extends Component {

    public static final String SERIALIZED_NAME = "VehicleAI";
    public static final Class SERIALIZED_CLASS_TYPE = VehicleAI.class;

    static {
        // Runs once when the class loads and registers this component type with
        // ComponentDictionary under its serialized name and class, in the "Prototyping" menu
        // group.
        ComponentDictionary.add(new DefaultComponentInterface() {

            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }
        });
    }

    /**
     * Runtime wrapper, created on first toJAVARuntime call or supplied through setRuntime, then
     * reused.
     */
    JAVARuntime.Component run;

    /**
     * Gson serializes fields marked with Expose. maxSteerAngle is the steering magnitude applied
     * to steer wheels, and maxTorque is multiplied by the drive sign (+1 or -1).
     */
    @Expose private float maxTorque = 100f, maxSteerAngle = 25f;
    @Expose private boolean reverseWhenTargetIsBehind = false;
    @Expose private ObjectReference targetReference = new ObjectReference();

    /**
     * Scratch vectors reused on every update so the per-frame math allocates nothing.
     */
    private final Vector3 tempForward = new Vector3(), tempSub = new Vector3();
    /**
     * While the target reference holds an object, each update overwrites this vector in place with
     * that object's position, so a value given through setTargetPosition lasts only until then.
     */
    private Vector3 targetPosition = new Vector3();
    /**
     * Typed as Component, but addWheel only accepts VehicleAIWheel, which the cast in
     * parallelUpdate relies on. The list's own monitor guards every access.
     */
    private final List<Component> vehicleAIWheels = new ArrayList<>();

    public VehicleAI() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Refreshed before hasObject so the check sees the current state of the reference.
        targetReference.update();

        // When either condition fails, wheels keep whatever steering and torque they were last
        // given.
        if (GameController.isRunningExcludePaused() && targetReference.hasObject()) {
            targetReference.getObject().getTransform().getPosition(targetPosition);
            gameObject.transform.forward(tempForward);
            tempSub.set(targetPosition);
            tempSub.subLocal(gameObject.transform.getPosition());
            tempSub.normalizeLocal();
            Vector3 toTarget = tempSub;
            float dot = Vector3.dot(tempForward, toTarget);        // positive = ahead
            // The sign of the angle about world up picks the steering side, and its size is
            // ignored.
            float relAngle = Vector3.signedAngle(tempForward, toTarget, Vector3.up());
            float desiredDriveForce = 1f;
            if (reverseWhenTargetIsBehind) {
                // Example: target behind at dot = -0.5 gives -1, so torque wheels get -maxTorque =
                // -100 with the defaults. With the flag off, the drive sign stays +1 even when the
                // target is behind.
                desiredDriveForce = dot > 0 ? +1f : -1f;           // forward / reverse
            }
            // Steering is all-or-nothing. relAngle 10 gives +25 and relAngle -3 gives -25 with the
            // default angle. An angle of exactly 0 falls to -1.
            float desiredSteerForce = relAngle > 0 ? +1f : -1f;

            // Holding the list monitor keeps addWheel/removeWheel from changing the list mid-loop.
            synchronized (vehicleAIWheels) {

                for (int i = 0; i < vehicleAIWheels.size(); i++) {

                    VehicleAIWheel vehicleAIWheel = (VehicleAIWheel) vehicleAIWheels.get(i);
                    VehicleWheel vehicleWheel = vehicleAIWheel.getVehicleWheel();
                    // A wheel whose VehicleWheel has not been found yet is skipped this frame.
                    if (vehicleWheel == null) {
                        continue;
                    }

                    // The steer and torque flags are independent, so one wheel can both steer and
                    // drive.
                    if (vehicleAIWheel.isSteerWheel()) {
                        vehicleWheel.setSteering(maxSteerAngle * desiredSteerForce);
                    }

                    if (vehicleAIWheel.isTorqueWheel()) {
                        vehicleWheel.setTorque(maxTorque * desiredDriveForce);
                    }
                }
            }
        }
    }

    /**
     * Called by VehicleAIWheel when it picks this controller. Duplicates are not filtered here, so
     * the wheel side adds only when its assignment changes.
     */
    public void addWheel(VehicleAIWheel aiWheel) {
        synchronized (vehicleAIWheels) {
            vehicleAIWheels.add(aiWheel);
        }
    }

    /**
     * Removes the first matching entry and does nothing if the wheel is absent.
     */
    public void removeWheel(VehicleAIWheel aiWheel) {
        synchronized (vehicleAIWheels) {
            vehicleAIWheels.remove(aiWheel);
        }
    }

    @Override
    public String getTittle() {
        return "VehicleAI";
    }

    @Override
    public Component clone() {
        // Only the serialized settings and a clone of the target reference are copied. The copy
        // starts with an empty wheel list, which fills as wheels find it through their own
        // updates.
        VehicleAI c = new VehicleAI();
        c.maxTorque = maxTorque;
        c.maxSteerAngle = maxSteerAngle;
        c.reverseWhenTargetIsBehind = reverseWhenTargetIsBehind;
        c.targetReference = targetReference.clone();
        return c;
    }

    @Override
    public Type getType() {
        return Type.VehicleAI;
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Creates the wrapper on first use and returns the cached one afterwards.
        return (run == null) ? (run = new JAVARuntime.VehicleAI(this)) : run;
    }

    public float getMaxTorque() {
        return maxTorque;
    }

    public void setMaxTorque(float maxTorque) {
        this.maxTorque = maxTorque;
    }

    public float getMaxSteerAngle() {
        return maxSteerAngle;
    }

    public void setMaxSteerAngle(float maxSteerAngle) {
        this.maxSteerAngle = maxSteerAngle;
    }

    public Vector3 getTargetPosition() {
        return targetPosition;
    }

    /**
     * The given vector is stored, not copied, so the caller's instance is overwritten by later
     * updates while a target object is set.
     */
    public void setTargetPosition(Vector3 targetPosition) {

        if (targetPosition == null) {
            throw new NullPointerException("target position can't be null");
        }

        this.targetPosition = targetPosition;
    }
}
