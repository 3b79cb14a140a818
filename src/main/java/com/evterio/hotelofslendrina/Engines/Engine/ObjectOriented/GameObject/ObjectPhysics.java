/*
 * Owns the live physics controller of one game object plus its vehicle, and passes the per-frame
 * calls (update or disabledUpdate, then posPhysics after the step) to both, setting the
 * controller's gameObject each time. Controller swaps go through a lock: changePhysicsTo only
 * records the request, runSchedules applies it, and setPhysicsController retires the old
 * controller with turnGarbage. For saving, preSerialize must run before writing so the class name
 * and JSON are current, and onDeserialize must run after reading to rebuild the controller. clone
 * copies the controller and the vehicle but not a pending change.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;

/**
 * The physics body of a GameObject (a Rigidbody, Staticbody, AreaTrigger...) and its optional
 * vehicle. A body change requested with changePhysicsTo waits for the next runSchedules, so the
 * physics thread never sees the controller swapped in the middle of a step.
 */
public class ObjectPhysics {
    /**
     * The controller is written as its class name and its exposed fields, so any subclass of
     * PhysicsController comes back as itself.
     */
    @Expose
    private String controllerClass;
    @Expose
    private JsonElement controllerData;
    @Expose
    private VehiclePhysics vehiclePhysics;

    private transient PhysicsController physicsController;
    private transient PhysicsController scheduledController;
    /**
     * Kept apart from scheduledController so that a queued null, which removes the body, can be
     * told apart from no request at all.
     */
    private transient boolean hasSchedule = false;
    /**
     * Guards the controller and the pending request; the per-frame methods read physicsController
     * without it, copying it once into a local so the null check and the calls use the same
     * controller.
     */
    private final transient Object block = new Object();

    public PhysicsController getPhysicsController() {
        return physicsController;
    }

    /**
     * Replaces the controller at once; the one it replaces leaves the physics world.
     */
    public void setPhysicsController(PhysicsController controller) {
        synchronized (block) {
            // Setting the same controller again keeps it alive; only a different one is retired.
            if (physicsController != null && physicsController != controller)
                physicsController.turnGarbage();
            physicsController = controller;
        }
    }

    /**
     * The controller that takes part in the simulation now. A change queued with changePhysicsTo
     * shows here only after runSchedules.
     */
    public PhysicsController getActivePhysicsController() {
        return physicsController;
    }

    public void changePhysicsTo(PhysicsController controller) {
        synchronized (block) {
            scheduledController = controller;
            hasSchedule = true;
        }
    }

    public void runSchedules(GameObject gameObject) {
        synchronized (block) {
            // The flag and the slot are cleared before the change is applied, so a second call in
            // the same frame does nothing.
            if (!hasSchedule) return;
            hasSchedule = false;
            PhysicsController next = scheduledController;
            scheduledController = null;
            // The new controller gets its owner before it becomes active, so it has one even
            // before the next update sets it again.
            if (next != null) next.gameObject = gameObject;
            setPhysicsController(next);
        }
    }

    public VehiclePhysics getVehiclePhysics() {
        return vehiclePhysics;
    }

    public void setVehiclePhysics(VehiclePhysics vehiclePhysics) {
        // A replaced vehicle is disabled; setting the same one again leaves it running.
        if (this.vehiclePhysics != null && this.vehiclePhysics != vehiclePhysics)
            this.vehiclePhysics.disable();
        this.vehiclePhysics = vehiclePhysics;
    }

    public void update(GameObject gameObject) {
        PhysicsController controller = physicsController;
        if (controller != null) {
            // Reassigned every frame so the controller always acts on the object that is calling
            // it now.
            controller.gameObject = gameObject;
            controller.update(gameObject);
        }
        if (vehiclePhysics != null)
            vehiclePhysics.update(gameObject);
    }

    public void disabledUpdate(GameObject gameObject) {
        PhysicsController controller = physicsController;
        if (controller != null) {
            controller.gameObject = gameObject;
            controller.disabledUpdate(gameObject);
        }
        if (vehiclePhysics != null)
            vehiclePhysics.disabledUpdate(gameObject);
    }

    /**
     * After the simulation step: the body writes its result back into the transform.
     */
    public void posPhysics(GameObject gameObject) {
        PhysicsController controller = physicsController;
        if (controller != null) {
            controller.gameObject = gameObject;
            controller.posPhysic();
        }
        if (vehiclePhysics != null)
            vehiclePhysics.posPhysic();
    }

    /**
     * Takes the body and the vehicle out of the physics world for good.
     */
    public void turnGarbage() {
        synchronized (block) {
            if (physicsController != null) physicsController.turnGarbage();
            physicsController = null;
            scheduledController = null;
            hasSchedule = false;
        }
        // The vehicle is disabled outside the lock, as setVehiclePhysics also changes it without
        // taking the lock.
        if (vehiclePhysics != null) vehiclePhysics.disable();
    }

    public void preSerialize() {
        PhysicsController controller = physicsController;
        if (controller != null) {
            controllerClass = controller.getClass().getName();
            // The whole controller becomes a JSON tree through the shared builder; onDeserialize
            // reads it back with the recorded class.
            controllerData = ClassExporter.getBuilder().toJsonTree(controller);
        } else {
            controllerClass = null;
            controllerData = null;
        }
    }

    /**
     * Rebuilds the controller written by preSerialize. An unknown class leaves the object without
     * a body.
     */
    public void onDeserialize(GameObject gameObject) {
        if (controllerClass != null && controllerData != null) {
            try {
                Class<?> cls = Class.forName(controllerClass);
                PhysicsController controller = (PhysicsController) ClassExporter.getBuilder().fromJson(controllerData, cls);
                if (controller != null) controller.gameObject = gameObject;
                // On success the restored controller becomes active at once, skipping runSchedules
                // and retiring nothing.
                physicsController = controller;
            } catch (Exception e) {
                // Any failure, such as a class that can't be found or JSON that doesn't fit it, is
                // printed, and the controller the object already had stays.
                e.printStackTrace();
            }
        }
        // The temporary fields are cleared in every case, so the saved data is not kept after
        // loading.
        controllerClass = null;
        controllerData = null;
    }

    @Override
    public ObjectPhysics clone() {
        ObjectPhysics physics = new ObjectPhysics();
        // The copy gets its own controller and vehicle; a change queued with changePhysicsTo is
        // not carried over.
        if (physicsController != null) physics.physicsController = physicsController.clone();
        if (vehiclePhysics != null) physics.vehiclePhysics = vehiclePhysics.clone();
        return physics;
    }
}
