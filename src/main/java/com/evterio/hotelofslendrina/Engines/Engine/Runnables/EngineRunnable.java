/*
 * Wraps a boolean-returning callback with an optional delay measured in frames or in seconds,
 * where each run() call counts as one tick. The frame delay is counted down first, then the
 * seconds delay is reduced by unscaled delta time, and run returns true while waiting. After that,
 * each call invokes the callback and returns its result, and with no callback run returns false.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Runnables;

import com.evterio.hotelofslendrina.Engines.Engine.Time;

public class EngineRunnable {

    public EngineRunnable(){

    }
    public EngineRunnable(Runnable runnable){
        this.runnable=runnable;
    }
    /**
     * The int and float overloads decide the delay kind, so new EngineRunnable(r, 2) waits two
     * frames and new EngineRunnable(r, 2f) waits two seconds.
     */
    public EngineRunnable(Runnable runnable,int delayFrames){
        this.runnable=runnable;
        this.delayFrames=delayFrames;
    }
    public EngineRunnable(Runnable runnable,float delaySeconds){
        this.runnable=runnable;
        this.delaySeconds=delaySeconds;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    private int delayFrames;
    private float delaySeconds;
    private Runnable runnable;

    public int getDelayFrames() {
        return delayFrames;
    }

    public void setDelayFrames(int delayFrames) {
        this.delayFrames = delayFrames;
    }

    public interface Runnable{
        boolean run();
    }
    /**
     * Worked example with delaySeconds 0.5 and a delta of 0.2 per call: the value goes 0.3, 0.1,
     * then -0.1 with true each time, and the fourth call runs the callback. With delayFrames 2,
     * the third call runs it.
     */
    public boolean run(){
        if(runnable==null){
            return false;
        }
        if(delayFrames>0){
            delayFrames--;
            return true;
        }
        if(this.delaySeconds>0){
            this.delaySeconds-=Time.getUnscaledDeltaTime();
            return true;
        }
        else{
            // Writes "RUN()" to standard output on every call that reaches the callback.
            System.out.println("RUN()");
            return runnable.run();
        }
    }
}
