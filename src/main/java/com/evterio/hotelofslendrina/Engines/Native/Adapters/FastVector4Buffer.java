/*
 * Batches Vector4 writes as xyzw quadruples in a heap array and pushes all of them to the native
 * float buffer in one bulk copy.
 */
package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector4;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

/**
 * Same as FastVector3Buffer with four floats per element: writes go to a heap array and apply()
 * copies it into the native buffer.
 */
public class FastVector4Buffer {
    private final float[] array;
    private final NativeFloatBuffer buffer;

    /**
     * capacity counts vectors: 10 vectors hold 40 floats.
     */
    public FastVector4Buffer(int capacity){
        this.array = new float[capacity*4];
        this.buffer = new NativeFloatBuffer(capacity*4);
    }

    /**
     * Element idx fills floats idx*4 to idx*4+3; index 2 writes floats 8 through 11.
     */
    public void set(int idx, Vector4 v){
        this.array[idx*4] = v.x;
        this.array[idx*4+1] = v.y;
        this.array[idx*4+2] = v.z;
        this.array[idx*4+3] = v.w;
    }

    /**
     * Copies the full array, so elements never set since construction go across as zeros.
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
