/*
 * Physics values that Gson writes and reads through the Expose fields. The getters replace values
 * a loaded file left null and clamp the minimal FPS values, so readers should call them rather
 * than the fields.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Settings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * Per-world physics settings: gravity and what the simulation does on frames slower than a
 * minimal FPS.
 */
public class PhysicsSettings implements Serializable {
    public enum LowFPSMode {
        /** Splits a long frame into several steps, so physics keeps real time. */
        ForceReSimulation,
        /** Takes at most one step per frame, so physics runs slower than real time. */
        SlowDown
    }

    @Expose public Vector3 gravity = new Vector3(0f, -9.81f, 0f);
    @Expose public boolean enableGravity = true;
    @Expose public LowFPSMode lowFPSMode = LowFPSMode.ForceReSimulation;
    @Expose public float forceReSimulationMode_MinimalFPS = 30f;
    @Expose public float slowMode_MinimalFPS = 30f;

    /**
     * Transient, so it is never saved. getEnabledGravity returns this one shared instance and
     * zeroes it on every call, so a caller's edits don't carry over to the next call.
     */
    private final transient Vector3 zeroGravity = new Vector3();

    public Vector3 getGravity() {
        // A null gravity, as when the saved value was null, falls back to the default of 9.81
        // downward on y and is kept.
        if (gravity == null) gravity = new Vector3(0f, -9.81f, 0f);
        return gravity;
    }

    /**
     * The gravity, or a zero vector when gravity is turned off.
     */
    public Vector3 getEnabledGravity() {
        if (!enableGravity) {
            zeroGravity.set(0f, 0f, 0f);
            return zeroGravity;
        }
        return getGravity();
    }

    public LowFPSMode getLowFPSMode() {
        if (lowFPSMode == null) lowFPSMode = LowFPSMode.ForceReSimulation;
        return lowFPSMode;
    }

    /**
     * Never below 1, so the step length stays finite.
     */
    public float getForceReSimulationMode_MinimalFPS() {
        // For example, a saved 0 or 0.5 gives 1, while 30 stays 30.
        return Math.max(1f, forceReSimulationMode_MinimalFPS);
    }

    public float getSlowMode_MinimalFPS() {
        return Math.max(1f, slowMode_MinimalFPS);
    }
}
