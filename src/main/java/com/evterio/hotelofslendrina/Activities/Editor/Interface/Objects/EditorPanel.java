/*
 * Answers touch, size and visibility queries for an editor panel with fixed results: no touch
 * counts as inside, the touch and position lookups return null, every pixel measure is 0, and the
 * panel reports itself neither visible nor floating. toJAVARuntime builds one
 * JAVARuntime.EditorPanel that wraps this object and caches it, so later calls return that same
 * wrapper.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects;

import JAVARuntime.GUIUtils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

public class EditorPanel {
    public EditorPanel() {
    }

    //***TOUCH***//

    public boolean isTouchInside(Touch touchObject) {
        return false;
    }

    public Touch determineTouch(GUIUtils.TouchFilter touchFilter, boolean isPure) {
        return null;
    }

    public Touch determineTouch(GUIUtils.TouchFilter touchFilter, int validTouchID, boolean isPure) {
        return null;
    }

    public Vector2 getTouchPosition(Touch touchObject) {
        return null;
    }

    public Vector2 getTouchPosition(Touch touchObject, Vector2 fill) {
        return null;
    }

    //***RECT PIXELS***//

    public int getContentXPixels() {
        return 0;
    }

    public int getContentYPixels() {
        return 0;
    }

    public int getContentWPixels() {
        return 0;
    }

    public int getContentHPixels() {
        return 0;
    }

    public int getXPixels() {
        return 0;
    }

    public int getYPixels() {
        return 0;
    }

    public int getWPixels() {
        return 0;
    }

    public int getHPixels() {
        return 0;
    }

    public void requestDetach() {
    }

    //***PROPS***//

    public boolean isVisible() {
        return false;
    }

    public boolean isFloatingPanel() {
        return false;
    }

    public String getTittle() {
        return null;
    }

    /**
     * Returns a fresh panel, so its cached wrapper starts out null and it gets its own wrapper on
     * its first toJAVARuntime call.
     */
    public EditorPanel copy() {
        return new EditorPanel();
    }

    /**
     * Stays null until the first toJAVARuntime call and is then reused.
     */
    JAVARuntime.EditorPanel run = null;
    public JAVARuntime.EditorPanel toJAVARuntime() {
        return (run == null) ? (run = new JAVARuntime.EditorPanel(this)) : run;
    }
}
