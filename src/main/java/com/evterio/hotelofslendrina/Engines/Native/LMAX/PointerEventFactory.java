/*
 * Creates empty PointerEvent slots, with pointer zero, for a Disruptor ring to preallocate.
 */
package com.evterio.hotelofslendrina.Engines.Native.LMAX;

import com.lmax.disruptor.EventFactory;

public class PointerEventFactory implements EventFactory<PointerEvent>
{
    public PointerEvent newInstance()
    {
        return new PointerEvent();
    }
}
