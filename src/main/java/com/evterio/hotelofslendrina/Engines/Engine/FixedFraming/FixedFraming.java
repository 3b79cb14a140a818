/*
 * Drives a fixed-rate callback from the engine's per-frame Time values. The owner calls
 * engineRepeat once per frame, and it reads either the scaled or the unscaled delta. A short frame
 * is either forwarded directly, or the delta is fed into an accumulator that is drained in whole
 * steps, carrying the remainder to the next frame.
 */
package com.evterio.hotelofslendrina.Engines.Engine.FixedFraming;

import com.evterio.hotelofslendrina.Engines.Engine.Time;

/**
 * Turns the engine's variable frames into steps of a fixed rate: each engineRepeat adds the frame
 * time, and the listener repeats once for every whole step that has built up.
 */
public class FixedFraming {
    /**
     * The most steps one frame may run, so a long stall does not freeze the frame catching up.
     */
    private static final int MAX_STEPS_PER_FRAME = 8;

    private final float step;
    private final FixedFrameListener listener;
    private float accumulated = 0;
    private boolean allowTimeScale = false;
    private boolean desyncHighFrameRate = true;

    public FixedFraming(int framesPerSecond, FixedFrameListener listener) {
        // A rate of 0 or below is clamped to 1, giving a one-second step. A rate of 60 gives a
        // step of about 0.01667.
        this.step = 1f / Math.max(1, framesPerSecond);
        this.listener = listener;
    }

    /**
     * With time scale allowed, the scaled frame time is used (a paused game takes no steps).
     */
    public void setAllowTimeScale(boolean allowTimeScale) {
        this.allowTimeScale = allowTimeScale;
    }

    /**
     * When set, a frame shorter than one step runs the listener once with the frame's own time
     * instead of waiting for a whole step; otherwise steps stay fixed at any frame rate.
     */
    public void setDesyncHighFrameRate(boolean desyncHighFrameRate) {
        this.desyncHighFrameRate = desyncHighFrameRate;
    }

    public void engineRepeat() {
        float delta = allowTimeScale ? Time.getScaledDeltaTime() : Time.getUnscaledDeltaTime();
        // Zero or negative frames do nothing, which also covers a zero scaled delta.
        if (delta <= 0) return;

        // This path leaves accumulated untouched, so any leftover from earlier fixed steps waits
        // for the next long frame.
        if (desyncHighFrameRate && delta < step) {
            listener.repeat(delta);
            return;
        }

        accumulated += delta;
        int steps = 0;
        // Example at step 0.01667 with a delta of 0.05: three steps run and about 0 is left. A 0.5
        // s stall would run only 8 steps.
        while (accumulated >= step && steps < MAX_STEPS_PER_FRAME) {
            listener.repeat(step);
            accumulated -= step;
            steps++;
        }
        // When the cap is reached, the remaining backlog is dropped so that it cannot keep the
        // next frames running at the cap.
        if (steps == MAX_STEPS_PER_FRAME) accumulated = 0;
    }
}
