/*
 * Deprecated version 1 area trigger; upgrade builds a default AreaTrigger without using the saved
 * movable flag.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.AreaTrigger;

import java.io.Serializable;

@Deprecated
public class V1LoaderAreaTrigger implements Serializable {
    @Expose
    public boolean movable=false;

    public AreaTrigger upgrade(){
       return new AreaTrigger();
    }
}
