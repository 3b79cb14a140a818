/*
 * Runs queued BakeQueue jobs one at a time, in the order they were added. add appends under the
 * bakeList lock and then calls execute. Only the caller whose compareAndSet flips executing from
 * false to true passes hyperRunnable to HyperThread.execute, so at most one drain is scheduled at
 * once. The runnable pops jobs until the list is empty, then clears the flag and checks the list
 * again; clear drops pending jobs but not a job already running.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialBakeQueue {
    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();
    private static final Runnable hyperRunnable = new Runnable() {
        @Override
        public void run() {
            boolean go;

            //check if has bakes
            synchronized (bakeList){
                go = !bakeList.isEmpty();
            }

            while(go){
                //execute bakes
                BakeQueue bake;

                synchronized (bakeList){
                    // Pops under the lock but runs the job after releasing it, so other threads
                    // can keep adding while a job executes.
                    bake = bakeList.isEmpty() ? null : bakeList.remove(0);
                }
                // bake is null when clear emptied the list between the check and the pop.
                if(bake != null) bake.execute();

                //execute bakes check
                synchronized (bakeList){
                    go = !bakeList.isEmpty();
                }
            }

            //do finishes
            synchronized (executing){
                executing.set(false);
            }
            synchronized (bakeList){
                go = !bakeList.isEmpty();
            }
            // A job added after the loop's last empty check but before the flag reset saw
            // executing still true and scheduled nothing, so this recheck starts a new drain for
            // it.
            if(go) execute();
        }
    };

    public static void add(BakeQueue bakeQueue){
        synchronized (bakeList){
            bakeList.add(bakeQueue); //add to the list
        }
        execute(); //try to execute
    }
    private static void execute(){
        boolean exec = false;

        synchronized (executing){
            if(executing.compareAndSet(false, true)){
                exec = true;
            }
        }
        if(exec){
            //run the hyper
            HyperThread.execute(hyperRunnable);
        }
    }

    public static void clear(){
        synchronized (bakeList){
            bakeList.clear();
        }
    }
}
