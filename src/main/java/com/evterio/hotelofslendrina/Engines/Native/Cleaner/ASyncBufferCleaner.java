/*
 * Hands native pointers to a listener for clearing on a background thread. Pointers come from the
 * destroy callback that addReference installs on a buffer, or from deleteImmediate. Both paths
 * publish into a 1024-slot LMAX Disruptor ring. One handler on a pooled thread passes each pointer
 * to listener.clearPointer and zeroes the slot. Counting and looking up references are not
 * supported and throw.
 */
package com.evterio.hotelofslendrina.Engines.Native.Cleaner;

import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.EventTranslatorOneArg;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.ReferenceCallback;
import com.evterio.hotelofslendrina.Engines.Native.LMAX.PointerEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ASyncBufferCleaner extends BufferCleaner
{

    private final ExecutorService exec = Executors.newCachedThreadPool();

    /**
     * The Disruptor requires a power-of-two ring size. When all 1024 slots hold pointers the
     * handler has not reached, publishEvent waits until it catches up.
     */
    private final Disruptor<PointerEvent> disruptor = new Disruptor<>(PointerEvent::new, 1024, exec);
    private final RingBuffer<PointerEvent> ringBuffer;

    public ASyncBufferCleaner(CleanerListener listener)
    {
        super(listener);

        // clearPointer runs on this executor thread, not on the thread that published the pointer;
        // a zero pointer is skipped as an empty slot.
        disruptor.handleEventsWith((EventHandler<PointerEvent>) (pointerEvent, sequence, endOfBatch) ->
        {
            long p = pointerEvent.getPointer();
            if (p != 0)
            {
                this.listener.clearPointer(p);
                pointerEvent.setPointer(0);
            }
        });
        // Handlers must be registered before start(); the ring it returns is the one both
        // publishing paths write into.
        ringBuffer = disruptor.start();
    }

    @Override
    public int referencesCount()
    {
        throw new RuntimeException("Unsupported");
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
                ringBuffer.publishEvent((EventTranslatorOneArg<PointerEvent, Long>) (event, sequence, buffer) -> event.setPointer(pointer), pointer);
            }
        });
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
        // The pointer is read first, then the buffer is marked as garbage before publishing, so a
        // repeated call returns at the isGarbage check and the pointer is queued only once.
        nativeBuffer.setGarbage();

        ringBuffer.publishEvent((EventTranslatorOneArg<PointerEvent, Long>) (event, sequence, buffer) -> event.setPointer(pointer), pointer);
    }
}
