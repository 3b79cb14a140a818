/*
 * Reports whether max heap minus the heap already allocated (totalMemory), both in MB, is at least
 * mb; e.g. 512 - 200 = 312, so requireHeap(300) returns true.
 */
package com.evterio.hotelofslendrina.Engines.Engine.MemoryHelper;

public class MemoryHelper {

    public static boolean requireHeap(float mb){
        float maxHeap = (float) (Runtime.getRuntime().maxMemory() * 1D / 1024D / 1024D);
        float usedHeap = (float) (Runtime.getRuntime().totalMemory() * 1D / 1024D / 1024D);
        return (maxHeap - usedHeap) >= mb;
    }

}
