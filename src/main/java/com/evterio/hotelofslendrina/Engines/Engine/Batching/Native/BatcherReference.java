/*
 * Pairs a native pointer with a weak reference to its NativeBatcher, so BatcherCleaner can spot a
 * collected batcher; deleted marks a pointer that was already freed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import java.lang.ref.WeakReference;

public class BatcherReference{
        public long pointer;
        public WeakReference<NativeBatcher> weakBuffer =null; // weak reference to NativeBatcher

        public BatcherReference(NativeBatcher buffer,long pointer){
            this.weakBuffer =new WeakReference<>(buffer);
            this.pointer=pointer;
        }

        public boolean deleted;

        public boolean validate(){
            return weakBuffer.get()!=null;
        }

        /**
         * Unchecked cast: asking for the wrong subtype throws ClassCastException at the caller.
         */
        public<T extends NativeBatcher> T get(){
            return (T)weakBuffer.get();
        }
    }
