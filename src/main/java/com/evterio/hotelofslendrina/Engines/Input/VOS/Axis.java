/*
 * Holds one named two-dimensional input, whose Vector2 is written in place and read by reference,
 * plus a scripting wrapper made when first asked for.
 */
package com.evterio.hotelofslendrina.Engines.Input.VOS;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;

/**
 * A named two-dimensional input, written by joysticks, slide areas and gamepads and read by
 * anything that looks it up by name.
 */
public class Axis {
    private final String name;
    /**
     * Never replaced, so a reference taken once stays live.
     */
    private final Vector2 value = new Vector2();
    private JAVARuntime.Axis run;

    public Axis(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean compareName(String name) {
        return this.name.equals(name);
    }

    /**
     * The live value: writers set its x and y.
     */
    public Vector2 getValue() {
        return value;
    }

    public JAVARuntime.Axis toJAVARuntime() {
        // Made once and reused, so scripts always get the same wrapper.
        if (run == null) run = new JAVARuntime.Axis(this);
        return run;
    }
}
