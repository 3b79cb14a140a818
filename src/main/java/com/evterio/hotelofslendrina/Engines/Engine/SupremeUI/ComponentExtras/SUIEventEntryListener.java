/*
 * The contract SUIEventEntry calls when a touch starts or stops being tracked; the reverse
 * listener lets the callee hit-test other rectangles.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras;

import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

public interface SUIEventEntryListener {

    void onTouchEnter(Touch touch, int index, SUIEventEntryReverseListener reverseListener);

    void onTouchExit(Touch touch, int index, SUIEventEntryReverseListener reverseListener);
}
