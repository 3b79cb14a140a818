/*
 * Queues BakeQueue jobs in a static list and runs them one at a time on HyperThread. The executing
 * flag lets only one drain runnable be scheduled at a time. add appends a job, then tries to start
 * a drain. The runnable pops from the head until the list is empty, resets the flag, and checks
 * the list again, so a job added between the last pop and the reset still gets drained.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;
import com.evterio.hotelofslendrina.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatchingQueue {

    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();

    private static final Runnable hyperRunnable = new Runnable() {
        @Override
        public void run() {
            boolean go;
            synchronized (bakeList){
                go =!bakeList.isEmpty();
            }
            while (go) {
                BakeQueue bake;
                synchronized (bakeList) {
                    // The job is popped under the lock but run outside it, so add calls on other
                    // threads do not wait for a running bake.
                    bake = bakeList.isEmpty() ? null : bakeList.remove(0);
                }
                if (bake != null) {
                    bake.execute();
                }
                synchronized (bakeList) {
                    go =!bakeList.isEmpty();
                }
            }
            synchronized (executing){
                executing.set(false);
            }
            synchronized (bakeList) {
                go = !bakeList.isEmpty();
            }
            if (go) {
                execute();
            }
        }
    };

    public static void add(BakeQueue bakeQueue) {
        synchronized (bakeList) {
            bakeList.add(bakeQueue);
        }
        execute();
    }

    private static void execute() {
        boolean exec = false;
        synchronized (executing){
            if(executing.compareAndSet(false, true)){
                exec = true;
            }
        }
        if(exec) {
            HyperThread.execute(hyperRunnable);
        }
    }

    public static void clear(){
        synchronized (bakeList){
            bakeList.clear();
        }
    }

}
