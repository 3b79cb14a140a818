/*
 * Base for listeners tied to one Vector3. A subclass supplies onValuesChanged, and rebase swaps
 * the held vector without sending any notification.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

/**
 * Watches one Vector3. Owners (e.g. Transform) subclass it to hear value changes and call rebase
 * when the watched vector is replaced.
 */
public abstract class Vector3Observer {
    protected Vector3 vector;

    public Vector3Observer(Vector3 vector) {
        this.vector = vector;
    }

    public void rebase(Vector3 vector) {
        this.vector = vector;
    }

    public abstract void onValuesChanged(float x, float y, float z);
}
