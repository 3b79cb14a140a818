/*
 * Batches Vector3 writes as xyz triples in a heap array, so the native float buffer is filled by
 * one bulk copy instead of one native write per value.
 */
package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

/**
 * xyz triples written to a heap array first; apply() copies the whole array into the native
 * buffer in one pass, so getBuffer() shows writes only after apply().
 */
public class FastVector3Buffer {
    private final float[] array;
    private final NativeFloatBuffer buffer;

    /**
     * capacity counts vectors: 10 vectors hold 30 floats.
     */
    public FastVector3Buffer(int capacity){
        this.array = new float[capacity*3];
        this.buffer = new NativeFloatBuffer(capacity*3);
    }

    /**
     * Element idx fills floats idx*3 to idx*3+2; index 2 writes floats 6, 7 and 8, and none of
     * them reach the native buffer yet.
     */
    public void set(int idx, Vector3 v){
        this.array[idx*3] = v.getX();
        this.array[idx*3+1] = v.getY();
        this.array[idx*3+2] = v.getZ();
    }

    /**
     * Copies the whole array every time, so elements that did not change are rewritten too.
     */
    public void apply(){
        this.buffer.set(this.array);
    }

    public void setVboEnabled(boolean value){
        this.buffer.setVboEnabled(value);
    }

    public NativeFloatBuffer getBuffer(){
        return this.buffer;
    }
}
