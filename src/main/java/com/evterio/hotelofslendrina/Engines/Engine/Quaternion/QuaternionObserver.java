/*
 * Base for objects that react to changes of one quaternion; subclasses read the watched instance
 * from a protected field, and rebase swaps it without making a new observer.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Quaternion;

/**
 * Watches one Quaternion. Owners (e.g. Transform) subclass it to hear value changes and call
 * rebase when the watched quaternion is replaced.
 */
public abstract class QuaternionObserver {
    protected Quaternion quaternion;

    public QuaternionObserver(Quaternion quaternion) {
        this.quaternion = quaternion;
    }

    public void rebase(Quaternion quaternion) {
        this.quaternion = quaternion;
    }

    public abstract void onValuesChanged(float w, float x, float y, float z);
}
