/*
 * Stores a named button's held state and its one-frame down and up pulses, set by Input and read
 * by anything holding the key.
 */
package com.evterio.hotelofslendrina.Engines.Input.VOS;

import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

/**
 * A named button. down and up are the pulses of the frame the key went down or up; pressed holds
 * while it is held.
 */
public class Key {
    private final String name;
    /**
     * Volatile, so a write is seen by reads on any thread.
     */
    private volatile boolean pressed, down, up;

    public Key(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean compareName(String name) {
        return this.name.equals(name);
    }

    /**
     * Compares by the string form of name.
     */
    public boolean compareName(OHString name) {
        return compareName(name.toString());
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }
}
