/*
 * Debug handler that prints each event; PointerEvent has no toString, so the pointer value is not
 * shown.
 */
package com.evterio.hotelofslendrina.Engines.Native.LMAX;

import com.lmax.disruptor.EventHandler;

public class PointerEventHandler implements EventHandler<PointerEvent>
{
    public void onEvent(PointerEvent event, long sequence, boolean endOfBatch)
    {
        System.out.println("Event: " + event);
    }
}
