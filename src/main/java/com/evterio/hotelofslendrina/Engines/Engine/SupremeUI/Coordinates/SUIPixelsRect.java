/*
 * Plain integer rect that UI code fills from a laid out SUIRect or from another rect, with public
 * fields and matching accessors.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

/**
 * A rect in game view pixels. x and y are the lower left corner, y counted from the bottom of the
 * game view (the same origin the UI renderer draws with).
 */
public class SUIPixelsRect {
    /**
     * All four values are whole pixels. w and h are stored as the source gives them, with no
     * clamping.
     */
    public int x;
    public int y;
    public int w;
    public int h;

    /**
     * Takes the rect's laid out screen position and size, without its padding (padding only
     * narrows the bounding rect of an element). unitOutput is the caller's scratch buffer for
     * unit values and may be overwritten.
     */
    public void set(SUIRect rect, UnitOutput unitOutput) {
        this.x = rect.getScreenX();
        this.y = rect.getScreenY();
        this.w = rect.getScreenW();
        this.h = rect.getScreenH();
    }

    /**
     * Copies all four values, so later changes to either rect don't reach the other.
     */
    public void set(SUIPixelsRect rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.w = rect.w;
        this.h = rect.h;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
