/*
 * Samples device memory and heap use into public fields when update is called; every field is zero
 * until then.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures in bytes, as of the last update: the device's, from the ActivityManager, and
 * this process's Java heap.
 */
public class Memory {
    public long availableMemory;
    public long totalMemory;
    public boolean lowMemory;
    public long usedHeap;
    public long maxHeap;

    public void update(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        availableMemory = info.availMem;
        totalMemory = info.totalMem;
        lowMemory = info.lowMemory;

        Runtime runtime = Runtime.getRuntime();
        // Heap in use is what the runtime has taken minus its free part. Example: 64 MB taken with
        // 24 MB free gives 40 MB.
        usedHeap = runtime.totalMemory() - runtime.freeMemory();
        maxHeap = runtime.maxMemory();
    }
}
