/*
 * Runs a callback over the list's elements on the HyperThread workers and blocks the caller until
 * every element is handled. The list is cut into index ranges, one task per range, and a
 * CountDownLatch counted down in each task's finally block lets the caller wait for all of them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.HyperThreading;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A list whose elements can be handed to the HyperThread workers in parallel.
 */
public class HyperParallelList<T> extends ArrayList<T> {

    public interface StreamListener<T> {
        void on(T object);
    }

    public HyperParallelList() {
    }

    public HyperParallelList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Splits the list into one contiguous part per HyperThread worker, calls listener.on for every
     * element, and returns when all parts are done. The list must not change meanwhile. An
     * exception ends only the part it was thrown in, after being printed.
     */
    public void parallelStream(final StreamListener<T> listener) {
        final int size = size();
        // parts never exceeds size, so no task gets an empty range. An empty list returns before
        // anything is scheduled.
        final int parts = Math.min(HyperThread.availableThreads(), size);
        if (parts == 0) return;

        final CountDownLatch done = new CountDownLatch(parts);
        for (int p = 0; p < parts; p++) {
            // Integer split: size 10 with 3 parts gives ranges 0–3, 3–6 and 6–10, covering every
            // index exactly once.
            final int from = size * p / parts;
            final int to = size * (p + 1) / parts;
            HyperThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = from; i < to; i++) listener.on(get(i));
                    } catch (RuntimeException | Error e) {
                        e.printStackTrace();
                    } finally {
                        done.countDown();
                    }
                }
            });
        }

        // The wait continues through interrupts so the method never returns while tasks still read
        // the list. The interrupt flag is restored afterwards for the caller.
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }
}
