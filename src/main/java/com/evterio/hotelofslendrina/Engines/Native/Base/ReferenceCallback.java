/*
 * Single-method hook through which a native buffer reports its pointer, at most once, when it is
 * released.
 */
package com.evterio.hotelofslendrina.Engines.Native.Base;

/**
 * Set on a buffer by the cleaner it is registered with; called with the buffer's pointer when that
 * pointer is to be freed.
 */
public interface ReferenceCallback {
    void destroy(long pointer);
}
