/*
 * Reusable ring slot holding one native pointer; zero means the slot is empty.
 */
package com.evterio.hotelofslendrina.Engines.Native.LMAX;

public class PointerEvent
{
    private long pointer;

    public long getPointer()
    {
        return pointer;
    }

    public void setPointer(long pointer)
    {
        this.pointer = pointer;
    }
}
