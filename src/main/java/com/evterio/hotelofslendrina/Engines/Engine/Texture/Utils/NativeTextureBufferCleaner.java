/*
 * Passes native buffer pointers from any thread to the thread that calls syncUpdate, through an
 * LMAX Disruptor ring of 1024 PointerEvent slots that is read by a single EventPoller.
 * addReference installs a callback that publishes the buffer's pointer when the buffer is
 * destroyed. deleteImmediate marks a buffer garbage and publishes its pointer directly. syncUpdate
 * drains the published slots and hands each non-zero pointer to the listener. This class keeps no
 * registry, so the lookup and count methods throw.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.lmax.disruptor.EventPoller;
import com.lmax.disruptor.EventTranslatorOneArg;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.ReferenceCallback;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferCleaner;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferReference;
import com.evterio.hotelofslendrina.Engines.Native.LMAX.PointerEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeTextureBufferCleaner extends BufferCleaner {

    private final ExecutorService exec = Executors.newCachedThreadPool();
    /**
     * The Disruptor requires the ring size to be a power of two, which 1024 is.
     */
    private final Disruptor<PointerEvent> disruptor = new Disruptor<>(PointerEvent::new, 1024, exec);
    private final RingBuffer<PointerEvent> ringBuffer = disruptor.start();
    private final EventPoller<PointerEvent> poller = ringBuffer.newPoller();

    public NativeTextureBufferCleaner(CleanerListener listener) {
        super(listener);
        // Gating on the poller's sequence stops publishers from wrapping around and overwriting
        // slots that syncUpdate has not drained yet.
        ringBuffer.addGatingSequences(poller.getSequence());
    }

    // Frees the pointers held by all published ring buffer slots not yet consumed
    @Override
    public void syncUpdate() {
        // This consumes every published slot and frees the pointer stored there.
        try {
            poller.poll((event, sequence, endOfBatch) -> {
                long p = event.getPointer();
                if (p != 0) {
                    listener.clearPointer(p);
                    // Zeroing the slot ensures the same pointer is not freed a second time.
                    event.setPointer(0);
                }
                return true;
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addReference(BufferReference reference) {
        if (reference == null) throw new NullPointerException();
        reference.get().setCleanerCallback(new ReferenceCallback() {
            @Override
            public void destroy(long pointer) {
                // publishEvent waits while the ring is full, until syncUpdate frees space. The
                // lambda ignores its arguments and uses the captured pointer.
                ringBuffer.publishEvent((EventTranslatorOneArg<PointerEvent, Long>) (event, l, p) -> event.setPointer(pointer), pointer);
            }
        });
    }

    @Override
    public int referencesCount() {
        throw new RuntimeException("Unsupported");
    }

    @Override
    public BufferReference findReference(NativeBuffer nativeBuffer) {
        throw new RuntimeException("Unsupported");
    }

    @Override
    public void deleteImmediate(NativeBuffer nativeBuffer) {
        if (nativeBuffer == null) throw new NullPointerException();
        if (!nativeBuffer.isGarbage() && nativeBuffer.isNative()) {
            // The pointer is read before the buffer is marked garbage.
            long pointer = nativeBuffer.getPointerCritical();
            nativeBuffer.setGarbage();
            // This runs on the engine thread, which is also the one that frees: with every slot
            // still unfreed, they are freed here first rather than waiting on itself.
            EventTranslatorOneArg<PointerEvent, Long> translator = (event, l, p) -> event.setPointer(pointer);
            if (!ringBuffer.tryPublishEvent(translator, pointer)) {
                syncUpdate();
                ringBuffer.publishEvent(translator, pointer);
            }
        }
    }
}
