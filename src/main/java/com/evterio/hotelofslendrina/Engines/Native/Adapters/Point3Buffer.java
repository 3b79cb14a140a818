package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

/**
 * Views a NativeIntBuffer as packed int triples, one per triangle: element idx occupies ints
 * idx*3 to idx*3+2.
 */
public class Point3Buffer {

    public NativeIntBuffer buffer;

    /**
     * capacity counts triples: 10 triangles allocate 30 ints.
     */
    public Point3Buffer(int capacity){
        this.buffer = new NativeIntBuffer(capacity*3);
    }

    /**
     * Keeps the given buffer itself, so writes through either reference land in the same storage.
     */
    public Point3Buffer(NativeIntBuffer buffer){
        this.buffer = buffer;
    }

    /**
     * Appends at the buffer's current position; position(int) moves that point.
     */
    public void put(int x, int y, int z){
        this.buffer.put(x);
        this.buffer.put(y);
        this.buffer.put(z);
    }

    public void put(Point3 point){
        this.put(point.getX(), point.getY(), point.getZ());
    }

    public void set(int idx, int x, int y, int z){
        this.buffer.set(idx*3, x);
        this.buffer.set(idx*3+1, y);
        this.buffer.set(idx*3+2, z);
    }

    public void position(int idx){
        this.buffer.position(idx*3);
    }

    /**
     * A copy in new storage.
     */
    public Point3Buffer copy(){
        return new Point3Buffer(this.buffer.clone());
    }

    public NativeIntBuffer getBuffer(){
        return this.buffer;
    }
}
