/*
 * Pairs a weak reference to a VBO with its GL buffer id, so the id outlives the collected VBO and
 * can be queued for deletion.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VAOS;

import java.lang.ref.WeakReference;

public class VBOReference {
    public WeakReference weakVBO = null;
    public int pointer;

    public VBOReference(VBO vbo, int pointer) {
        this.weakVBO = new WeakReference(vbo);
        this.pointer = pointer;
    }

    //Strict and weak method are exactly the same
    public boolean validate() {
        // True while the VBO is still reachable; false means it was collected.
        return weakVBO.get() != null;
    }

    public boolean weakTest() {
        return weakVBO.get() != null;
    }
}
