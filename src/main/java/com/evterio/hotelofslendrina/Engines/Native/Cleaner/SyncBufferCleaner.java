/*
 * Collects pointers from buffer destroy callbacks and from deleteImmediate into a fixed ring of
 * PointerEvent slots and clears them through the listener. No thread consumes the ring. A slot's
 * pointer is cleared only when syncUpdate reaches that slot or when a later publish lands on it.
 */
package com.evterio.hotelofslendrina.Engines.Native.Cleaner;

import com.lmax.disruptor.EventTranslatorOneArg;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.ReferenceCallback;
import com.evterio.hotelofslendrina.Engines.Native.LMAX.PointerEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Publishes the same way as ASyncBufferCleaner, but no handler is registered. Pointers are freed
 * when syncUpdate runs on the caller's thread, or when a publish reuses a slot that still holds one.
 */
public class SyncBufferCleaner extends BufferCleaner
{

    private final ExecutorService exec = Executors.newCachedThreadPool();

    private final Disruptor<PointerEvent> disruptor = new Disruptor<>(PointerEvent::new, 1024, exec);
    private final RingBuffer<PointerEvent> ringBuffer;

    public SyncBufferCleaner(CleanerListener listener)
    {
        super(listener);

        // With no handlers registered, start() launches no consumer and no sequence gates the
        // publishers, so next() never waits on a full ring.
        ringBuffer = disruptor.start();
    }

    @Override
    public void syncUpdate()
    {
        // This claims a slot the same way a publish does, so syncUpdate and publishes move through
        // one shared sequence over the same 1024 slots; each call clears at most the one pointer
        // left in that slot.
        long sequence = ringBuffer.next();
        try
        {
            PointerEvent pointerEvent = ringBuffer.get(sequence);
            long p = pointerEvent.getPointer();
            if (p != 0)
            {
                this.listener.clearPointer(p);
                pointerEvent.setPointer(0);
            }

        } finally
        {
            // Publishing in finally keeps the claimed sequence from staying unpublished when
            // clearPointer throws.
            ringBuffer.publish(sequence);
        }
    }

    @Override
    public void addReference(BufferReference reference)
    {
        if (reference == null) throw new NullPointerException();
        reference.get().setCleanerCallback(new ReferenceCallback()
        {
            @Override
            public void destroy(long pointer)
            {
                ringBuffer.publishEvent((EventTranslatorOneArg<PointerEvent, Long>) (event, sequence, buffer) -> replacePointer(event, pointer), pointer);
            }
        });
    }

    @Override
    public int referencesCount()
    {
        throw new RuntimeException("Unsupported");
    }

    @Override
    public BufferReference findReference(NativeBuffer nativeBuffer)
    {
        throw new RuntimeException("Unsupported");
    }

    @Override
    public void deleteImmediate(NativeBuffer nativeBuffer)
    {
        if (nativeBuffer == null) throw new NullPointerException();
        if (nativeBuffer.isGarbage()) return;
        if (!nativeBuffer.isNative()) return;

        long pointer = nativeBuffer.getPointerCritical();
        nativeBuffer.setGarbage();

        ringBuffer.publishEvent((EventTranslatorOneArg<PointerEvent, Long>) (event, sequence, buffer) -> replacePointer(event, pointer), pointer);
    }

    /**
     * The pointer still held in the slot is cleared before it is overwritten, so it is released
     * when the ring wraps instead of being lost. Example: after 1024 publishes with no syncUpdate,
     * sequence 1024 maps to slot 0; that publish clears slot 0's old pointer and stores the new
     * one.
     */
    private void replacePointer(PointerEvent event, long pointer)
    {
        long old = event.getPointer();
        if (old != 0) this.listener.clearPointer(old);
        event.setPointer(pointer);
    }
}
