/*
 * Keeps frame statistics in static fields shared by all callers. Update derives frameRate and
 * frameTime from Time's unscaled delta, updateMemory refreshes a lazily created Memory, and
 * PreUpdate resets frameTimes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Profiller;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends.FrameTimes;
import com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends.Memory;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class Profiller{
    private static long startTime = System.nanoTime();
    public static int frameRate = 60;
    public static float frameTime;
    public static Memory memory;
    public static FrameTimes frameTimes = new FrameTimes();

    public static void PreUpdate(Context context){
        frameTimes.Reset();
    }

    public static void Update(Context context){
        addFrame();
        // A delta of 0.016 s gives 62.5, truncated to 62; because this follows addFrame, frameTime
        // ends in seconds, not the milliseconds addFrame writes.
        frameRate = (int)(1F/ Time.getUnscaledDeltaTime());
        frameTime = Time.getUnscaledDeltaTime();
    }
    public static void updateMemory(Context context){
        if(memory == null){
            memory = new Memory();
        }
        memory.update(context);
    }
    public static void addFrame(){
        // Runs at most once per second of wall time, restarting the window before writing
        // frameTime.
        if((System.nanoTime() - startTime) >= 1000000000L){
            startTime = System.nanoTime();
            frameTime = Mathf.floatDecimals(Time.getUnscaledDeltaTime() * 1000, 2);
        }
    }
}
