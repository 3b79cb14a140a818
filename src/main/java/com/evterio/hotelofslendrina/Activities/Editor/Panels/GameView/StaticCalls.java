/*
 * Lets callers ask whether a panel is visible and get its PercentageRect, as GameView.staticCalls
 * does.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;

public interface StaticCalls {

    boolean isVisible();

    PercentageRect getRect();

}
