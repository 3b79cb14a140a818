/*
 * An old saved vehicle physics entry: its four suspension settings, defaulted when missing, go in
 * order into a new VehiclePhysics.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;

import java.io.Serializable;

@Deprecated
public class V1LoaderVehiclePhysics implements Serializable {
    @Expose
    public float maxSuspensionTravelCm = 50;
    @Expose
    public float suspensionCompression = 0.7f;
    @Expose
    public float suspensionDamping = 0.8f;
    @Expose
    public float suspensionStiffness = 40;

    /**
     * Old vehicles took their tuning once, as static configs do.
     */
    public VehiclePhysics upgrade(){
        // The four floats are positional, so their order has to stay matched to the VehiclePhysics
        // constructor.
        return new VehiclePhysics(maxSuspensionTravelCm, suspensionCompression, suspensionDamping, suspensionStiffness, true);
    }
}
