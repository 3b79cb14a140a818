/*
 * Runs a converter over the elements of a list on a fixed pool of daemon threads, sized at
 * construction. The call only queues the work and gives no signal when it has finished, so callers
 * that depend on the results must wait some other way.
 */
package com.evterio.hotelofslendrina.Engines.Utils.MultithreadList;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands the elements of a list to a fixed pool of worker threads and returns at once.
 */
public class AsynchronousExecutor<T> {
    private final int threads;
    private final ExecutorService executor;

    public AsynchronousExecutor(int threads) {
        this.threads = Math.max(1, threads);
        // Daemon threads do not keep the JVM running once other threads end.
        this.executor = Executors.newFixedThreadPool(this.threads, runnable -> {
            Thread thread = new Thread(runnable, "AsynchronousExecutor");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Splits the list into one contiguous part per thread, without copying it, and runs converter
     * on every element of each part on a worker. The list must not change until all elements are
     * done; the converter's results are dropped.
     */
    public void processShallowPartitionListNoListModifications(List<T> list, ElementConverter<T, T> converter) {
        int size = list.size();
        // There are never more parts than elements: 3 elements with 8 threads make 3 parts, and an
        // empty list queues nothing.
        int parts = Math.min(threads, size);
        for (int p = 0; p < parts; p++) {
            // Bounds come from integer division: size 10 in 3 parts gives [0,3), [3,6) and [6,10),
            // so each element is covered exactly once.
            final List<T> part = list.subList(size * p / parts, size * (p + 1) / parts);
            executor.execute(() -> {
                for (T element : part) converter.apply(element);
            });
        }
    }
}
