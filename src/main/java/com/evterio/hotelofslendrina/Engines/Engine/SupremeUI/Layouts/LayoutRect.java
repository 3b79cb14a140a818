/*
 * Contract for layout views that expose their SUIRect and SUILayout and measure a child view into
 * a Rect.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts;

import android.graphics.Rect;
import android.view.View;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;

public interface LayoutRect {
    SUIRect getRect();
    SUILayout getLayout();
    void measureChild(View v, Rect result);
}
