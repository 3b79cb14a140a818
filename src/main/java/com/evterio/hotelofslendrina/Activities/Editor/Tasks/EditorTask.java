/*
 * Holds the Callbacks passed in at construction; setDestroyTime only returns this for chaining,
 * directDestroyTime returns 0, and the other destroy methods do nothing.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Tasks;

public class EditorTask {
    public Callbacks callbacks;
    public EditorTask(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    private float destroyTime;

    public EditorTask setDestroyTime(float timer) {return this;}

    public float directDestroyTime() {return 0;}
    public void setDirectDestroyTime(float timer) {}
    public void destroy() {}
}
