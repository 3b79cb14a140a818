/*
 * Helper interface handed to listeners during touch callbacks. It lets them hit-test a touch
 * against a rect or raw coordinates, and dispatch releases every capture held on that touch.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

public interface SUIEventCallbacks {

    boolean isTouchInside(SUIPixelsRect rect, Touch touch);

    boolean isTouchInside(int x, int y, int w, int h, Touch touch);

    void dispatch(Touch touch);
}
