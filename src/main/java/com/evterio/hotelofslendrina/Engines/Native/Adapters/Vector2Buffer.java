package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

/**
 * Views a NativeFloatBuffer as packed xy pairs: element idx occupies floats idx*2 and idx*2+1.
 */
public class Vector2Buffer {

    public NativeFloatBuffer buffer;

    /**
     * capacity counts vectors: 10 vectors allocate 20 floats.
     */
    public Vector2Buffer(int capacity){
        this.buffer = new NativeFloatBuffer(capacity*2);
    }

    /**
     * Keeps the given buffer itself, so writes through either reference land in the same storage.
     */
    public Vector2Buffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    /**
     * Appends at the buffer's current position; position(int) moves that point.
     */
    public void put(float x, float y){
        this.buffer.put(x, y);
    }

    public void put(Vector2 vector2){
        this.buffer.put(vector2.x, vector2.y);
    }

    public void set(int idx, float x, float y){
        this.buffer.set(idx*2, x, y);
    }

    public void set(int idx, Vector2 vector2){
        this.buffer.set(idx*2, vector2.x, vector2.y);
    }

    public void position(int idx){
        this.buffer.position(idx*2);
    }

    public Vector2Buffer deepClone(){
        return new Vector2Buffer(this.buffer.clone());
    }

    public NativeFloatBuffer getBuffer(){
        return this.buffer;
    }
}
