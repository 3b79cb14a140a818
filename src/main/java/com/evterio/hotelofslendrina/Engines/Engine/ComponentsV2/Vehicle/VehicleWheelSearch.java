/*
 * Pairs a vehicle wheel with a game object in a mutable holder whose public fields are set by the
 * constructor.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class VehicleWheelSearch {
    public VehicleWheel wheel;
    public GameObject object;

    public VehicleWheelSearch(VehicleWheel wheel,GameObject object) {
        this.wheel = wheel;
        this.object = object;
    }
}
