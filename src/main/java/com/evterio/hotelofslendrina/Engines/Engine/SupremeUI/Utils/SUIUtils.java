/*
 * Converts touch coordinates into the y-up space that UI rects use.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView.GameView;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;

public class SUIUtils {

    /**
     * Touches come in game view pixels with y counted from the top; UI rects count y from the
     * bottom. Flips y within the game view height (the whole screen when there is no game view).
     * Example: view height 1000, touch y 300 gives 700.
     */
    public static Vector2 convertTouchPosition(int x, int y, Vector2 out) {
        int h = Screen.getHeight();
        // The game view rect height is multiplied by the screen height, so 0.5 on a 2000 pixel
        // screen gives a view height of 1000.
        if (GameView.staticCalls != null)
            h = (int) (GameView.staticCalls.getRect().getH() * Screen.getHeight());
        return out.set(x, h - y);
    }
}
