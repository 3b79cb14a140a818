/*
 * Runs queued path-finding jobs one at a time. addQueue appends a Queue to a static FIFO list
 * unless an equal one is already waiting. Each update call removes the head and runs it on
 * HyperThread, blocking the caller for up to 10 seconds. The block flag keeps overlapping update
 * calls from starting a second job; a call that finds it set returns at once.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PathFinder;

import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncPathFinder {

    private static final LinkedList<Queue> queueList = new LinkedList<>();
    private static final AtomicBoolean block = new AtomicBoolean();

    public static void update() {

        if (block.compareAndSet(false, true)) {

            Queue queue;
            synchronized (queueList) {
                if ( queueList.isEmpty() ) {
                    // Clear the flag before the early return, or every later update would be
                    // skipped.
                    block.set(false);
                    return;
                }
                queue = queueList.removeFirst();
            }

            Future<Integer> future = HyperThread.execute(new AsyncPathFinder.Task(queue));
            try {
                // The result value is ignored; timeout, failure or interruption all cancel the
                // task.
                future.get(10, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
            } catch (ExecutionException e) {
                future.cancel(true);
            } catch (InterruptedException e) {
                future.cancel(true);
            }

            block.set(false);
        }

    }

    public static void addQueue(Queue queue) {
        synchronized (queueList) {
            if ( !queueList.contains(queue) )
                queueList.add(queue);
        }
    }

    static class Task implements Callable<Integer> {

        private final Queue queue;

        public Task(Queue queue) {
            this.queue = queue;
        }

        @Override
        public Integer call() throws Exception {
            queue.run();
            return 0;
        }
    }

}
