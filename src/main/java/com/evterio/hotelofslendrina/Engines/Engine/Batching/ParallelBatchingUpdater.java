/*
 * Holds ParallelBatchUpdate jobs in a HyperParallelList and calls each one's parallelUpdate
 * through parallelStream on every update. add and remove only record requests in lock-guarded
 * lists, and update applies them before streaming. Callers therefore never touch updateList
 * directly.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperParallelList;

import java.util.ArrayList;
import java.util.List;

public class ParallelBatchingUpdater {

    private final HyperParallelList<ParallelBatchUpdate> updateList = new HyperParallelList<>();
    private final List<ParallelBatchUpdate> appends = new ArrayList<>();
    private final List<ParallelBatchUpdate> removes = new ArrayList<>();

    private final HyperParallelList.StreamListener<ParallelBatchUpdate> parallelUpdateListener = new HyperParallelList.StreamListener<ParallelBatchUpdate>() {
        @Override
        public void on(ParallelBatchUpdate param) {
            param.parallelUpdate();
        }
    };

    public void update(){
        updateSchedules();
        updateList.parallelStream(parallelUpdateListener);
    }

    private void updateSchedules(){
        synchronized (appends){
            if(!appends.isEmpty()){
                updateList.addAll(appends);
                appends.clear();
            }
        }

        synchronized (removes){
            if(!removes.isEmpty()){
                // Removes apply after appends, so a job added and removed between two updates ends
                // up absent.
                updateList.removeAll(removes);
                removes.clear();
            }
        }
    }

    public void add(ParallelBatchUpdate parallelBatchUpdate){
        synchronized (appends){
            appends.add(parallelBatchUpdate);
        }
    }

    public void remove(ParallelBatchUpdate parallelBatchUpdate){
        synchronized (removes){
            removes.add(parallelBatchUpdate);
        }
    }

    interface ParallelBatchUpdate {
        void parallelUpdate();
    }

}
