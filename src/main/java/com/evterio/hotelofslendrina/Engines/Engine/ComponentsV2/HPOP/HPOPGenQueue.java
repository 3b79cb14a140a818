/*
 * Bakes are held in a shared list guarded by its own monitor, with at most one worker alive; add
 * starts a thread only when none is running, and that thread exits on finding the list empty.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP;

import com.evterio.hotelofslendrina.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs HPOP bakes one at a time, in the order they were added, on a background thread.
 */
public class HPOPGenQueue {
    private static final List<BakeQueue> queue = new ArrayList<>();
    private static boolean running;

    public static void add(BakeQueue bake) {
        synchronized (queue) {
            queue.add(bake);
            if (running) return;
            running = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    BakeQueue next;
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            // Cleared under the lock add takes, so a bake added after this starts
                            // a new thread and one added before is taken by this loop.
                            running = false;
                            return;
                        }
                        next = queue.remove(0);
                    }
                    try {
                        next.execute();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setName("HPOP bake");
        thread.start();
    }
}
