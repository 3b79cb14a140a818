/*
 * An old saved wheel: radius, rest length and roll influence are copied onto a new VehicleWheel,
 * and the isModel flag chooses its type.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;

import java.io.Serializable;

@Deprecated
public class V1LoaderVehicleWheel implements Serializable {
    @Expose
    public float radius = 0.5f;
    @Expose
    public float suspensionRestLength = 0.6f;
    @Expose
    public float rollInfluence = 0.1f;
    @Expose
    public boolean isModel = true;

    public VehicleWheel upgrade(){
        VehicleWheel wheel = new VehicleWheel();
        wheel.radius = radius;
        wheel.suspensionRestLength = suspensionRestLength;
        wheel.rollInfluence = rollInfluence;
        // true picks Model and false picks Physics; a file without the flag keeps the default
        // true, so the wheel becomes Model.
        wheel.type = isModel ? VehicleWheel.Type.Model : VehicleWheel.Type.Physics;
        return wheel;
    }
}
