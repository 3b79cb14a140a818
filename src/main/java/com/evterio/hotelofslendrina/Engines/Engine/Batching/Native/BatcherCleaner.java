/*
 * Tracks native pointers owned by NativeBatcher objects and frees them through the CleanerListener
 * once their batcher is gone. addReference registers a BatcherReference. asyncUpdate moves
 * references whose weak target was collected, or whose batcher reports isGarbage, into a pending
 * queue, and each later syncUpdate frees a small slice of that queue. The deleted flag on each
 * reference lets deleteImmediate and syncUpdate free the same pointer only once, while lostContext
 * drops every list without freeing anything.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import android.util.Log;

import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferCleaner;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gestisce i reference del batcher
 */
public class BatcherCleaner {
    private static final String LOG_TAG="BufferCleaner";
    public final BufferCleaner.CleanerListener listener;
    private final List<BatcherReference> batcherReferences =new ArrayList<>();
    private final List<BatcherReference> syncToDeleteReferences =new ArrayList<>(10);
    /**
     * Scratch list used only inside asyncUpdate to collect references for the single removeAll
     * call.
     */
    private final List<BatcherReference> asyncToDeleteReferences =new ArrayList<>(10);
    /**
     * Gate between the two update paths: syncUpdate only runs while it is false and then sets it
     * true, and only asyncUpdate, lostContext or initStatic set it back, so each asyncUpdate
     * allows at most one syncUpdate pass.
     */
    private final AtomicBoolean blockUpdate=new AtomicBoolean(false);

    public BatcherCleaner(BufferCleaner.CleanerListener listener) {
        this.listener=listener;
    }

    /**
     * Libera una parte dei puntatori in attesa (almeno uno, circa l'1% per chiamata)
     */
    public void syncUpdate(){
        synchronized (blockUpdate){
            if(blockUpdate.compareAndSet(false,true)){
                synchronized (syncToDeleteReferences){
                    if(!syncToDeleteReferences.isEmpty()){
                        // Frees size/100 references with integer division, raised by
                        // Mathf.clampMin to at least 1: 250 queued frees 2 per pass, while 40
                        // queued gives 0, which becomes 1.
                        int maxBuffer= Mathf.clampMin(1, syncToDeleteReferences.size() /100);
                        while(!syncToDeleteReferences.isEmpty() && maxBuffer>0){
                            maxBuffer--;
                            BatcherReference ref = syncToDeleteReferences.remove(0);
                            // The deleted check skips pointers that deleteImmediate already freed.
                            if(ref!=null && !ref.deleted) {
                                ref.deleted = true;
                                listener.clearPointer(ref.pointer);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cerca i reference non piu validi e li mette in coda per la cancellazione
     */
    public void asyncUpdate(){
        // Holds all three lists so no reference can be added, found or freed by syncUpdate while
        // the scan runs.
        synchronized (batcherReferences){
            synchronized (syncToDeleteReferences){
                synchronized (asyncToDeleteReferences){
                    BatcherReference ref;
                    for (int i = 0; i < batcherReferences.size(); i++) {
                        ref=batcherReferences.get(i);
                        if(ref==null) continue;

                        if (!ref.validate()) {
                            syncToDeleteReferences.add(ref);
                            asyncToDeleteReferences.add(ref);
                        }
                        else{
                            // validate() passed a moment ago, but the weak target can still be
                            // cleared before this get(), so null is checked again here.
                            NativeBatcher nativeBuffer=ref.weakBuffer.get(); // ref cant be null
                            if(nativeBuffer==null || nativeBuffer.isGarbage()){
                                syncToDeleteReferences.add(ref);
                                asyncToDeleteReferences.add(ref);
                            }
                        }
                    }
                    if(!asyncToDeleteReferences.isEmpty()){
                        // Pulls queued references out of the tracked list so a later scan does not
                        // queue them twice; BatcherReference does not override equals, so
                        // removeAll matches by identity.
                        batcherReferences.removeAll(asyncToDeleteReferences);
                        asyncToDeleteReferences.clear();
                    }
                }
            }
        }
        synchronized (blockUpdate){
            // Reopens the gate so the next syncUpdate frees one slice of the newly queued
            // references.
            blockUpdate.set(false);
        }
    }

    /**
     * Drops all tracked and queued references without calling clearPointer, taking each lock
     * separately.
     */
    public void lostContext(){
        synchronized (batcherReferences){
            batcherReferences.clear();
        }
        synchronized (syncToDeleteReferences){
            syncToDeleteReferences.clear();
        }
        synchronized (asyncToDeleteReferences){
            asyncToDeleteReferences.clear();
        }
        synchronized (blockUpdate){
            blockUpdate.set(false);
        }
    }

    public void initStatic(){
        this.batcherReferences.clear();
        this.syncToDeleteReferences.clear();
        this.asyncToDeleteReferences.clear();
        this.blockUpdate.set(false);
    }

    public void addReference(BatcherReference ref){
        synchronized (batcherReferences){
            batcherReferences.add(ref);
        }
    }

    public BatcherReference findReference(NativeBatcher nativeBuffer){
        synchronized (batcherReferences){
            BatcherReference ref;
            for (int i = 0; i < batcherReferences.size(); i++) {
                ref=batcherReferences.get(i);
                if(ref==null) continue;
                // A reference already freed by deleteImmediate is skipped, so a second call for
                // the same batcher finds nothing and frees nothing.
                if(ref.validate() && ref.get()==nativeBuffer && !ref.deleted){
                    return ref;
                }
            }
        }
        return null;
    }

    public void deleteImmediate(NativeBatcher nativeBuffer){
        BatcherReference ref = findReference(nativeBuffer);
        if(ref!=null && !ref.deleted){
            ref.deleted = true;
            listener.clearPointer(ref.pointer);
        }
    }

    public void log(String msg){
        if(ALLOW_LOG) Log.d(LOG_TAG,msg);
    }

    /**
     * Static switch read by log; while it is false, messages are discarded.
     */
    public static boolean ALLOW_LOG=false;
}
