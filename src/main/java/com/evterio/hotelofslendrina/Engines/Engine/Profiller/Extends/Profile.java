/*
 * Names a timed section: push restarts its TimeCounter and pop stops it, while toString reports
 * the value saved by the latest push, so it lags one push/pop pair behind.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends;

public class Profile {
    public String TAG;
    public String name;
    public Profile(String TAG, String name){
        this.TAG = TAG;
        this.name = name;
        timeCounter = new TimeCounter();
    }

    private TimeCounter timeCounter;

    public void push(){
        timeCounter.reset();
        timeCounter.start();
    }

    public void pop(){
        timeCounter.finish();
    }

    @Override
    public String toString() {
        return name + ": " + timeCounter.toString();
    }
}
