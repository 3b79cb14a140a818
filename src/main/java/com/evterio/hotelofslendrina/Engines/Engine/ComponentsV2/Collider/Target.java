/*
 * Links a named entry to a GameObject. Only name carries @Expose, and the constructor leaves
 * gameObject null until it is assigned.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

public class Target implements Serializable
{
    @Expose public String name;
    public GameObject gameObject;

    public Target(String naming)
    {
        this.name = naming;
    }
}
