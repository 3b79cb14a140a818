/*
 * Measures per-frame time. addFrame turns the nanosecond gap since its last call into seconds,
 * smooths it through calculateMidtime's two ring buffers and stores an unscaled and a
 * timeScale-multiplied copy for the getters. All state is static and shared.
 */
package com.evterio.hotelofslendrina.Engines.Engine;

import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class Time {
    private static long startTime = System.nanoTime();
    private static float lastFrameDeltaTime = 0;
    private static float lastFrameScaledDeltaTime = 0;
    private static float timeScale = 1;
    private static final int MAX_FRAMES = 10;
    private static final float[] frames = new float[MAX_FRAMES];
    private static final float[] midFrames = new float[MAX_FRAMES];
    private static boolean midStarted = false;
    private static int currentFrame = 0;

    public static void onActivityResume(){
        // Restarting the clock keeps the paused interval out of the next delta.
        startTime = System.nanoTime();
    }

    public static void addFrame(){
        long now = System.nanoTime();
        long diff = now - startTime;
        startTime = now;
        // For example, a diff of 16,666,667 ns becomes about 0.0167 s.
        float deltaTime = diff / 1000000000f;
        lastFrameDeltaTime = calculateMidtime(deltaTime);
        lastFrameDeltaTime = Mathf.clamp(0, lastFrameDeltaTime, 0.5f);
        // For example, 0.02 s at timeScale 0.5 gives 0.01 s, and timeScale 0 gives 0.
        lastFrameScaledDeltaTime = lastFrameDeltaTime * timeScale;
    }

    /** Smooths the delta time over the last frames; until enough frames are collected the previous delta is kept. */
    private static float calculateMidtime(float deltaTime){
        // Until warm-up ends, the previous result is returned, and because lastFrameDeltaTime
        // starts at 0, the first nine addFrame calls report 0.
        float result;
        // Warm-up ends on the tenth call, when currentFrame is 9, so the raw buffer is full once
        // that slot is written.
        if(!midStarted && currentFrame >= MAX_FRAMES - 1){
            midStarted  = true;
        }
        frames[currentFrame] = deltaTime;
        midFrames[currentFrame] = deltaTime;
        if(midStarted){
            float frame = 0;
            for(int i = 0; i < frames.length; i++) frame += frames[i];
            frame /= MAX_FRAMES;
            // Each midFrames slot becomes the mean of the last ten raw deltas, and averaging those
            // slots again gives a second moving average that spreads a single spike over about
            // twenty frames.
            midFrames[currentFrame] = frame;
                float mid = 0;
                for(float f : midFrames) mid += f;
                result = mid / MAX_FRAMES;
        }else
            result = lastFrameDeltaTime;
        currentFrame++;
        if(currentFrame >= MAX_FRAMES) currentFrame = 0;
        return result;
    }

    /** @return get unscaled last delta time */
    public static float getUnscaledDeltaTime(){
        return lastFrameDeltaTime;
    }
    /** @return get scaled last delta time */
    public static float getScaledDeltaTime(){
        return lastFrameScaledDeltaTime;
    }

    /** @return time scale of the game */
    public static float getTimeScale(){
        return timeScale;
    }
    /** set the time scale of the game */
    public static void setTimeScale(float newTimeScale){
        // Any float is accepted, including zero or negative values.
        timeScale = newTimeScale;
    }
}
