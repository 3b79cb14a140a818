/*
 * Runs a listener on each list element through an AsynchronousExecutor sized to the available
 * processor count. It then blocks the caller until a CountDownLatch shows that every element's
 * callback has finished.
 */
package com.evterio.hotelofslendrina.Engines.Utils.MultithreadList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SynchronousExecutor<T> {
    private CountDownLatch latch;
    private AsynchronousExecutor asynchronousExecutor;

    public SynchronousExecutor() {
        asynchronousExecutor = new AsynchronousExecutor<T>(Runtime.getRuntime().availableProcessors());
    }

    public void execute(List<T> list, SuperHipherThreadListener listener) {
        // One count per element, so an empty list gives a zero count and await returns at once.
        latch = new CountDownLatch(list.size());
        asynchronousExecutor.processShallowPartitionListNoListModifications(list, new ElementConverter<T, T>() {
            @Override
            public T apply(T element) {
                listener.execute(element);

                // signal that this element has been processed
                latch.countDown();
                return null;
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt the stack trace is printed and execute returns without waiting for the
            // remaining elements.
            e.printStackTrace();
        }
    }
}
