/*
 * Holds one active capture, binding a Touch to the SUIInputListener that accepted it. It also
 * keeps the touch index passed back into that listener's callbacks and the capture mode.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents;

import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

public class CapturedTouch {

    public Touch touch;
    public SUIInputListener listener;
    public int idx;
    public enum CaptureMode {IsOver}

    /**
     * IsOver, the only mode defined, makes SUIInputEvent.executeCapture test whether a held touch
     * has left the listener's rect.
     */
    public CaptureMode mode = CaptureMode.IsOver;

    public CapturedTouch(Touch touch, int idx, SUIInputListener listener) {
        this.touch = touch;
        this.idx = idx;
        this.listener = listener;
    }

    public CapturedTouch(Touch touch, int idx, SUIInputListener listener, CaptureMode mode) {
        this.touch = touch;
        this.idx = idx;
        this.listener = listener;
        this.mode = mode;
    }
}
