/*
 * Holds a weak link to a NativeBuffer along with its pointer and native flag, so tracking a buffer
 * does not keep it reachable; validate reports whether the buffer is still alive.
 */
package com.evterio.hotelofslendrina.Engines.Native.Cleaner;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeBuffer;

import java.lang.ref.WeakReference;

public class BufferReference
{
    public WeakReference<NativeBuffer> weakBuffer = null;
    public long pointer;
    public boolean deleted;
    public boolean isNative;

    public BufferReference(NativeBuffer buffer, long pointer, boolean isNative)
    {
        this.weakBuffer = new WeakReference(buffer);
        this.pointer = pointer;
        this.isNative = isNative;
    }

    public boolean validate()
    {
        return weakBuffer.get() != null;
    }

    public <T extends NativeBuffer> T get()
    {
        return (T) weakBuffer.get();
    }
}
