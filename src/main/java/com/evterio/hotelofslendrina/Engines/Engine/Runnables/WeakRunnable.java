/*
 * Gives a callback an optional delay in frames or seconds, where each run() call counts as one
 * tick. It works the same way as EngineRunnable, without the console print. It declares its own
 * Runnable interface, so callbacks must be of this type and not EngineRunnable.Runnable.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Runnables;

import com.evterio.hotelofslendrina.Engines.Engine.Time;

public class WeakRunnable {
    public WeakRunnable(){

    }
    public WeakRunnable(Runnable runnable){
        this.runnable=runnable;
    }
    public WeakRunnable(Runnable runnable,int delayFrames){
        this.runnable=runnable;
        this.delayFrames=delayFrames;
    }
    /**
     * A float argument selects a delay in seconds and an int argument selects a delay in frames,
     * for example (r, 3) or (r, 3f).
     */
    public WeakRunnable(Runnable runnable,float delaySeconds){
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
     * Returns false with no callback and true while either delay is still counting down; frames
     * are used up before seconds. Once both are at or below zero, each call runs the callback and
     * returns its result.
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
            return runnable.run();
        }
    }
}
