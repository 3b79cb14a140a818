/*
 * Marks a game object as a wheel run by a VehicleAI found through findComponentInParent, with
 * flags choosing whether it steers, drives or both. On each running, unpaused update it keeps its
 * registration current. It leaves the previous controller before joining a new one, or leaves when
 * none is found. It also caches the VehicleWheel on its own object. VehicleAI reads that cached
 * wheel and the two flags when it applies steering and torque. onDetach drops the registration so
 * a detached wheel is no longer driven.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class VehicleAIWheel extends Component {

    public static String SERIALIZED_NAME = "VehicleAIWheel";
    public static Class SERIALIZED_CLASS_TYPE = VehicleAIWheel.class;

    static {
        // Registers this type with ComponentDictionary under its serialized name, in the
        // "Prototyping" menu group, when the class loads.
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

    JAVARuntime.Component run;

    /**
     * Lazily found VehicleWheel on the same object. It stays null until the first running update
     * finds one, and VehicleAI skips wheels while it is null.
     */
    private VehicleWheel vehicleWheel;
    @Expose private boolean steerWheel = false;
    @Expose private boolean torqueWheel = false;

    /**
     * The VehicleAI whose list currently holds this wheel, tracked so the wheel sits in at most
     * one controller's list.
     */
    private VehicleAI assignedVehicle = null;

    public VehicleAIWheel() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);

        if (GameController.isRunningExcludePaused()) {
            VehicleAI vehicleAI = (VehicleAI) gameObject.findComponentInParent(Type.VehicleAI);

            if (vehicleAI != null) {
                // Registration only changes when the found controller differs, so the same wheel
                // is not appended to the list every frame.
                if (vehicleAI != assignedVehicle) {
                    // Leaving the old controller first stops two controllers from writing to the
                    // same wheel.
                    if (assignedVehicle != null) {
                        assignedVehicle.removeWheel(this);
                        assignedVehicle = null;
                    }

                    assignedVehicle = vehicleAI;
                    assignedVehicle.addWheel(this);
                    assignedVehicle = vehicleAI;
                }
            } else {
                // No controller found in the hierarchy, so the wheel unregisters and is no longer
                // driven.
                if (assignedVehicle != null) {
                    assignedVehicle.removeWheel(this);
                    assignedVehicle = null;
                }
            }

            // Looks the wheel up again when it is missing or the cached one belongs to another
            // object. The lookup may still return null.
            if (vehicleWheel == null || vehicleWheel.gameObject != gameObject) {
                vehicleWheel = (VehicleWheel) gameObject.findComponent(Type.VehicleWheel);
            }
        }
    }

    @Override
    public void onDetach() {
        // Unregisters on detach so the controller's list holds no stale wheel.
        if (assignedVehicle != null) {
            assignedVehicle.removeWheel(this);
            assignedVehicle = null;
        }
    }

    @Override
    public String getTittle() {
        return "VehicleAIWheel";
    }

    @Override
    public Component clone() {
        return super.clone();
    }

    @Override
    public Type getType() {
        return Type.VehicleAIWheel;
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Creates the runtime wrapper once and then returns the cached instance.
        return (run == null) ? (run = new JAVARuntime.VehicleAIWheel(this)) : run;
    }

    public VehicleWheel getVehicleWheel() {
        return vehicleWheel;
    }

    public boolean isSteerWheel() {
        return steerWheel;
    }

    public void setSteerWheel(boolean steerWheel) {
        this.steerWheel = steerWheel;
    }

    public boolean isTorqueWheel() {
        return torqueWheel;
    }

    public void setTorqueWheel(boolean torqueWheel) {
        this.torqueWheel = torqueWheel;
    }
}
