/*
 * Keeps a static first-in-first-out list of BakeQueue jobs and drains it on a HyperThread worker.
 * The executing flag's compareAndSet lets only one draining worker run at a time. add appends a
 * job and tries to start a worker. The worker pops the head under the list lock and runs it
 * outside the lock, until the list is empty. It then clears the flag and checks once more, so a
 * job added during that gap still runs. interupt removes a job that has not started, and clear
 * drops all pending jobs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;
import com.evterio.hotelofslendrina.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChunkColliderQueue {

    private static final List<BakeQueue> bakeList = new ArrayList<>();
    /**
     * True from the moment a worker is submitted until it has finished draining.
     */
    private static final AtomicBoolean executing = new AtomicBoolean();

    public static void add(BakeQueue bakeQueue) {
        synchronized (bakeList) {
            bakeList.add(bakeQueue);
        }

        // Called after the list lock is released. It does nothing when a worker is already active,
        // because that worker will reach the new job.
        execute();
    }

    /**
     * Affects only pending jobs. A job the worker has already removed keeps running.
     */
    public static void interupt(BakeQueue bakeQueue) {
        synchronized (bakeList) {
            bakeList.remove(bakeQueue);
        }
    }

    private static void execute() {
        boolean exec = false;

        synchronized (executing) {
            // Only the caller that flips the flag from false to true submits a worker.
            if (executing.compareAndSet(false, true)) {
                exec = true;
            }
        }

        if (exec) {
            HyperThread.execute(hyperRunnable);
        }
    }

    public static void clear() {
        synchronized (bakeList) {
            bakeList.clear();
        }
    }

    private static final Runnable hyperRunnable = new Runnable() {

        @Override
        public void run() {
            boolean go;

            synchronized (bakeList) {
                go = !bakeList.isEmpty();
            }

            while (go) {
                BakeQueue bake;

                synchronized (bakeList) {
                    // Checked again because interupt or clear can empty the list between the loop
                    // test and this removal.
                    bake = bakeList.isEmpty() ? null : bakeList.remove(0);
                }

                if (bake != null) {
                    // Runs without the list lock, so add and interupt never wait on a bake.
                    bake.execute();
                }

                synchronized (bakeList) {
                    go = !bakeList.isEmpty();
                }
            }

            synchronized (executing) {
                executing.set(false);
            }

            // A bake added just before the flag was cleared gets a new worker here.
            synchronized (bakeList) {
                go = !bakeList.isEmpty();
            }

            if (go) {
                // If another add has already started a worker in the meantime, compareAndSet fails
                // there and this returns without a second worker.
                execute();
            }
        }
    };
}
