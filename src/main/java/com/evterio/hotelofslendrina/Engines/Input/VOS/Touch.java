/*
 * Tracks one pointer's position and press state across frames: press moves it and raises both the
 * down pulse and the held flag, release drops the held flag and raises the up pulse, and endFrame
 * clears the two pulses. endFrame must run once per frame after everything that reads the pulses,
 * or down and up would stay true into later frames.
 */
package com.evterio.hotelofslendrina.Engines.Input.VOS;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;

/**
 * One finger on the game view. Its position is in the view's pixels. down and up are one-frame
 * pulses; pressed holds from the down frame until the up frame.
 */
public class Touch {
    private final int pointerId;
    private float x, y;
    private boolean down, pressed, up;

    public Touch(int pointerId, float x, float y) {
        this.pointerId = pointerId;
        this.x = x;
        this.y = y;
    }

    public int getPointerId() {
        return pointerId;
    }

    public void press(float x, float y) {
        move(x, y);
        down = true;
        pressed = true;
    }

    public void move(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * pressed clears at once while up waits for endFrame, so a touch pressed and released within
     * one frame reports isDown and isUp together but never isPressed.
     */
    public void release() {
        pressed = false;
        up = true;
    }

    /**
     * Ends the frame's down and up pulses.
     */
    public void endFrame() {
        down = false;
        up = false;
    }

    /**
     * Fills and returns out with the position in the game view.
     */
    public Vector2 getGameViewPosition(Vector2 out) {
        out.x = x;
        out.y = y;
        return out;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isUp() {
        return up;
    }
}
