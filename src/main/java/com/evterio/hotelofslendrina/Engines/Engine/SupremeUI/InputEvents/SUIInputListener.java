/*
 * Contract for objects that receive touches from SUIInputEvent. getRect fills the pixel rect used
 * for hit testing, getLayer orders candidates, and an onTouchEnter result of true captures the
 * touch.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

public interface SUIInputListener {

    boolean onTouchEnter(Touch touch, int idx, SUIEventCallbacks callbacks);

    SUIRect getSUIRect();

    int getLayer();

    /**
     * When true, a held IsOver capture gets onTouchExit once the touch leaves getRect, and a true
     * return from that call ends the capture.
     */
    boolean dispatchTouchWhenOutSideRect();

    boolean onTouchExit(Touch touch, int idx, SUIEventCallbacks callbacks);

    void getRect(SUIPixelsRect rect);
}
