/*
 * Measures elapsed milliseconds between start and finish, and reset moves the current result into
 * lastFrameValue. dump prints the current interval, while toString prints the saved one.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends;

import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class TimeCounter {

    private long keyframe = System.nanoTime();
    public float intervalTime = 0;
    public float lastFrameValue = 0;

    public void start(){
        keyframe = System.nanoTime();
    }

    public void finish(){
        // Nanoseconds divided by 1,000,000 give milliseconds, so 2,500,000 ns becomes 2.5;
        // keyframe is set at construction, so finish without start measures from object creation.
        intervalTime = System.nanoTime() - keyframe;
        intervalTime /= 1000000;
    }

    public void reset(){
        lastFrameValue = intervalTime;
        intervalTime = 0;

    }

    public void appendTime(float time){
        intervalTime += time;
    }

    public void appendTime(TimeCounter time){
        intervalTime += time.getTime();
    }

    public void setIntervalTime(float intervalTime) {
        this.intervalTime = intervalTime;
    }

    public float getTime(){
        return intervalTime;
    }

    public void dump(String prefix){
        System.out.println(prefix+":"+ Mathf.floatToString(intervalTime, 0)+" ms");
    }

    @Override
    public String toString() {
        return Mathf.floatToString(lastFrameValue, 0)+" ms";
    }
}
