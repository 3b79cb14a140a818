/*
 * Named integer value that the compiler copies the same way as a condition, so each compiler
 * changes only its own values.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RTCC;

/**
 * An integer constant of a shader template, compiled in as "#define NAME value".
 */
public class RTCCInt {
    public final String name;
    public int value;

    public RTCCInt(String name) {
        this.name = name;
    }

    RTCCInt copy() {
        RTCCInt c = new RTCCInt(name);
        c.value = value;
        return c;
    }
}
