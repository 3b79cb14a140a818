/*
 * Shared between the loading code and whatever shows the progress. Every method is synchronized,
 * so updates and reads on different threads see consistent values.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

/**
 * Progress of a world load: the components tell how many steps they take (countAsync) and report
 * each finished one (notifyFinish), the progress inside the running step and what they are doing.
 */
public class WorldLoadProgress {
    private final int totalSteps;
    private int finishedSteps = 0;
    private float stepProgress = 0;
    private String message = "";

    public WorldLoadProgress(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public synchronized void setMessage(String message) {
        this.message = message;
    }

    public synchronized void setStepProgress(float stepProgress) {
        // Clamped to 0..1, so 1.5 is stored as 1 and -0.2 as 0.
        this.stepProgress = Math.max(0, Math.min(1, stepProgress));
    }

    public synchronized void notifyFinish() {
        finishedSteps++;
        // Resets the step progress so the next step starts from 0.
        stepProgress = 0;
    }

    public synchronized String getMessage() {
        return message;
    }

    /**
     * From 0 to 1 over the whole load; 1 when there is nothing to load.
     */
    public synchronized float getProgress() {
        if (totalSteps <= 0) return 1;
        // For example, 4 steps with 1 finished and half the next gives 1.5 / 4 = 0.375. Extra
        // notifyFinish calls can't push the result past 1.
        return Math.min(1, (finishedSteps + stepProgress) / totalSteps);
    }
}
