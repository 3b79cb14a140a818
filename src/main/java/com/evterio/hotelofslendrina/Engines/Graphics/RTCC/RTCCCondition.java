/*
 * Named on/off value; the compiler keeps its own copies, so one template's list can seed many
 * compilers.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RTCC;

/**
 * A switch of a shader template: while on, the shader is compiled with NAME defined.
 */
public class RTCCCondition {
    public final String name;
    public boolean value;

    public RTCCCondition(String name) {
        this.name = name;
    }

    /**
     * Package-private, so only the compiler clones conditions; the copy keeps the name and takes
     * the current value.
     */
    RTCCCondition copy() {
        RTCCCondition c = new RTCCCondition(name);
        c.value = value;
        return c;
    }
}
