/*
 * Carries an arbitrary object reference and a cancel flag, which starts false and is set through
 * setCancel.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Runnables;

public class RunEvent {
    private Object pointer;
    private boolean isCancel=false;

    public Object getPointer() {
        return pointer;
    }

    public void setPointer(Object pointer) {
        this.pointer = pointer;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }
}
