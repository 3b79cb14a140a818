/*
 * Gives every native buffer a numeric handle into a process-wide table of direct ByteBuffers,
 * shared by all subclasses through static state. A subclass calls allocate to get storage and a
 * handle, then registers itself with the shared cleaner. The cleaner's listener calls free, which
 * removes the table entry. Release runs at most once per buffer, whether destroyImmediate or
 * finalization starts it, and the static update and context hooks only forward to the cleaner.
 */
package com.evterio.hotelofslendrina.Engines.Native.Base;

import com.evterio.hotelofslendrina.Engines.Native.Cleaner.ASyncBufferCleaner;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferCleaner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Storage outside the Java heap, addressed by a pointer. The pointer is a handle (never 0) into
 * a table of direct byte buffers; freeing it drops the table's reference so the memory goes back
 * once no view of it is left. Buffers registered with the shared cleaner are freed on destroy, or
 * when they are collected without having been destroyed.
 */
public class NativeBuffer {
    /**
     * Handles start at 1 and only increase, so a handle that was freed is not handed out again.
     */
    private static final AtomicLong lastPointer = new AtomicLong();
    /**
     * ConcurrentHashMap lets allocate, free and direct run on different threads without extra
     * locking.
     */
    private static final Map<Long, ByteBuffer> memory = new ConcurrentHashMap<>();

    /**
     * The listener frees whatever pointer the cleaner reports, so the pointer goes straight to
     * free.
     */
    protected static final BufferCleaner bufferCleaner = new ASyncBufferCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            free(pointer);
        }
    });

    /**
     * Replaced on every allocate, so a subclass that reallocates must free the previous handle
     * itself, as NativeCharBuffer.resize does.
     */
    private long pointer;
    /**
     * volatile so that isGarbage sees a release made on another thread, such as the finalizer
     * thread.
     */
    private volatile boolean garbage;
    private volatile ReferenceCallback cleanerCallback;

    public static void update() {
        bufferCleaner.syncUpdate();
    }

    public static void lostContext() {
        bufferCleaner.lostContext();
    }

    public static void surfaceDestroyed() {
        bufferCleaner.surfaceDestroyed();
    }

    /**
     * Allocates zeroed storage in native byte order and makes it this buffer's pointer. A pointer
     * held before is not freed here.
     */
    protected ByteBuffer allocate(int bytes) {
        // allocateDirect zero-fills the storage, and char, int or float views taken from it
        // inherit the native byte order.
        ByteBuffer storage = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        long p = lastPointer.incrementAndGet();
        memory.put(p, storage);
        this.pointer = p;
        return storage;
    }

    /**
     * A pointer that is unknown or already freed is ignored.
     */
    protected static void free(long pointer) {
        memory.remove(pointer);
    }

    /**
     * The storage behind a pointer, or null when it is unknown or freed. Native code resolves
     * pointers through this.
     */
    static ByteBuffer direct(long pointer) {
        return memory.get(pointer);
    }

    public long getPointerCritical() {
        return pointer;
    }

    public boolean isNative() {
        return true;
    }

    public boolean isGarbage() {
        return garbage;
    }

    public void setGarbage() {
        this.garbage = true;
    }

    public void setCleanerCallback(ReferenceCallback cleanerCallback) {
        this.cleanerCallback = cleanerCallback;
    }

    /**
     * Marks the buffer garbage and hands its pointer to the cleaner; later calls do nothing.
     */
    public void destroyImmediate() {
        release();
    }

    /**
     * synchronized together with the garbage check means a second call, or finalize after
     * destroyImmediate, returns before reaching the callback.
     */
    private synchronized void release() {
        if (garbage) return;
        garbage = true;
        ReferenceCallback callback = cleanerCallback;
        // The callback is cleared before it runs, so it is invoked at most once and the buffer no
        // longer holds a reference to it.
        cleanerCallback = null;
        if (callback != null) callback.destroy(getPointerCritical());
    }

    public void lostOGLContext() {
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalization is the fallback that reports the pointer when the buffer was never
        // destroyed explicitly.
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
