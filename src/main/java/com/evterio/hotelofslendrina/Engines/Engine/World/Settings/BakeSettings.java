/*
 * Serializable bake settings with one exposed clear color, defaulting to RGB 148, 203, 255, the
 * same default LigthSettings uses.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Settings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

import java.io.Serializable;

public class BakeSettings implements Serializable {
    @Expose public ColorINT clearColor;
    public BakeSettings(){
        this.clearColor = new ColorINT(148, 203, 255);
    }
}
