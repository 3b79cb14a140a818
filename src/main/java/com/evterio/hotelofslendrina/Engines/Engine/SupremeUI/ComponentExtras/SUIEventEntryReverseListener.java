package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

/**
 * Hit tests handed back to listeners. Touches are converted to game view positions and y-flipped
 * with the entry's game view height.
 */
public interface SUIEventEntryReverseListener {

    /**
     * Returns true When the touch is within the rectangle, otherwise false is returned.
     */
    boolean isTouchInside(SUIPixelsRect rect, Touch touch);

    /**
     * Returns true When the touch is within the rectangle, otherwise false is returned.
     */
    boolean isTouchInside(int x, int y, int w, int h, Touch touch);
}
