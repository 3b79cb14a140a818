/*
 * Implements both SUIEventEntryListener callbacks as empty methods, so a subclass can override
 * only the touch event it needs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras;

import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

/**
 * Implementacio nula de SUIEventEntryListener
 */
public class AbsSUIEventEntryListener implements SUIEventEntryListener{

    @Override
    public void onTouchEnter(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {

    }

    @Override
    public void onTouchExit(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {

    }
}
