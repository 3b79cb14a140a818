/*
 * Wraps a CountDownLatch that reset replaces with a new one of the same count, so one object can
 * gate repeated rounds. The field is volatile so other threads see the new latch after a reset,
 * while a thread already waiting keeps waiting on the old one.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import java.util.concurrent.CountDownLatch;

/**
 * A CountDownLatch that reset() re-arms with the initial count.
 */
public class ResettableCountDownLatch {
    private final int count;
    private volatile CountDownLatch latch;

    public ResettableCountDownLatch(int count) {
        this.count = count;
        this.latch = new CountDownLatch(count);
    }

    public void countDown() {
        latch.countDown();
    }

    /**
     * Waits for the count to reach zero; an interrupt is kept as the thread's flag and waiting
     * goes on.
     */
    public void safeAwait() {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // Restoring the flag after the wait lets callers still see that an interrupt happened.
        if (interrupted) Thread.currentThread().interrupt();
    }

    public void reset() {
        latch = new CountDownLatch(count);
    }
}
