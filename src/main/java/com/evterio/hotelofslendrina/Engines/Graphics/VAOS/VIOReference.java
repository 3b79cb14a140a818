/*
 * Pairs a weak reference to a VIO with its GL buffer id, so the id remains available for deletion
 * after collection.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VAOS;

import java.lang.ref.WeakReference;

public class VIOReference {
    public WeakReference weakVIO = null;
    public int pointer;

    public VIOReference(VIO vio, int pointer) {
        this.weakVIO = new WeakReference(vio);
        this.pointer = pointer;
    }

    //Strict and weak method are exactly the same
    public boolean validate() {
        // True while the VIO is still reachable; false means it was collected.
        return weakVIO.get() != null;
    }

    public boolean weakTest() {
        return weakVIO.get() != null;
    }
}
