/*
 * Plain holder pairing a string ntex with an int index, both public and mutable.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

public class MaterialTextureSchedule {
    public String ntex;
    public int index;

    public MaterialTextureSchedule(String ntex, int index){
        this.ntex = ntex;
        this.index = index;
    }
}
