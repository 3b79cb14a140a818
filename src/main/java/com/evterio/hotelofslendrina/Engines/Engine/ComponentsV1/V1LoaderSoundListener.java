/*
 * It holds no data, so every saved listener entry reads the same, and its upgrade yields no
 * component.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;

import java.io.Serializable;

@Deprecated
public class V1LoaderSoundListener implements Serializable {

    /**
     * Sound is now heard from the camera, so no component replaces the old listener: null, which
     * adding to an object ignores.
     */
    public Component upgrade(){
        return null;
    }
}
