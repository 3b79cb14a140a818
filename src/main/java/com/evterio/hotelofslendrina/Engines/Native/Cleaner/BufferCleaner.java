/*
 * Base for the cleaners that track native buffers. Subclasses keep the registered BufferReference
 * entries and decide when each pointer is freed, reporting it through the listener given at
 * construction. NativeBuffer builds one shared instance whose listener calls free.
 */
package com.evterio.hotelofslendrina.Engines.Native.Cleaner;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeBuffer;

/**
 * Frees the pointers of registered buffers through the listener. The update and context hooks do
 * nothing unless a cleaner needs them.
 */
public abstract class BufferCleaner {

    public interface CleanerListener {
        void clearPointer(long pointer);
    }

    protected final CleanerListener listener;

    public BufferCleaner(CleanerListener listener) {
        this.listener = listener;
    }

    public void initStatic() {
    }

    public void syncUpdate() {
    }

    public void asyncUpdate() {
    }

    public void lostContext() {
    }

    public void surfaceDestroyed() {
    }

    public abstract void addReference(BufferReference reference);

    public abstract int referencesCount();

    public abstract BufferReference findReference(NativeBuffer nativeBuffer);

    public abstract void deleteImmediate(NativeBuffer nativeBuffer);
}
