/*
 * Treats a NativeFloatBuffer as consecutive 4-component vectors, with vector idx at floats idx*4
 * to idx*4+3. The indexed get and set methods address those offsets directly. The put methods
 * write at the underlying buffer's position, which position(idx) moves in whole vectors. Values
 * convert to and from the engine Vector4 and jME Vector4f.
 */
package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector4;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.FastMath;
import com.jme3.math.Vector4f;

public class Vector4Buffer {
    NativeFloatBuffer buffer;

    /**
     * Capacity is counted in vectors, so four floats are allocated per vector.
     */
    public Vector4Buffer(int capacity){
        this.buffer = new NativeFloatBuffer(capacity*4);
    }

    public Vector4Buffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public void setBuffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public Vector4 get(int idx){
        return this.get(idx, new Vector4());
    }

    /**
     * Fills the supplied object so callers can reuse it, while get(idx) allocates a fresh Vector4
     * on each call.
     */
    public Vector4 get(int idx, Vector4 out){
        out.setX(this.buffer.get(idx*4+0));
        out.setY(this.buffer.get(idx*4+1));
        out.setZ(this.buffer.get(idx*4+2));
        out.setW(this.buffer.get(idx*4+3));
        return out;
    }

    public Vector4f get(int idx, Vector4f out){
        out.setX(this.buffer.get(idx*4+0));
        out.setY(this.buffer.get(idx*4+1));
        out.setZ(this.buffer.get(idx*4+2));
        out.setW(this.buffer.get(idx*4+3));
        return out;
    }

    public float getX(int idx){
        return this.buffer.get(idx*4+0);
    }

    public float getY(int idx){
        return this.buffer.get(idx*4+1);
    }

    public float getZ(int idx){
        return this.buffer.get(idx*4+2);
    }

    public float getW(int idx){
        return this.buffer.get(idx*4+3);
    }

    public void put(Vector4 v4){
        // The components go to the buffer in two calls: x, y and z first, then w.
        this.buffer.put(v4.x, v4.y, v4.z);
        this.buffer.put(v4.w);
    }

    public void put(float x, float y, float z, float w){
        this.buffer.put(x, y, z);
        this.buffer.put(w);
    }

    public void set(int idx, Vector4 v4){
        this.buffer.set(idx*4, v4.x, v4.y, v4.z, v4.w);
    }

    /**
     * Writes one value to all four components; for example set(1, 0f) zeroes floats 4 through 7.
     */
    public void set(int idx, float a){
        this.buffer.set(idx*4, a, a, a, a);
    }

    public void set(int idx, float x, float y, float z, float w){
        this.buffer.set(idx*4, x, y, z, w);
    }

    public void appendToValue(int idx, Vector4 v){
        this.appendToValue(idx, v.x, v.y, v.z, v.w);
    }

    /**
     * Adds component-wise to the stored vector and writes the sum back to the same slot.
     */
    public void appendToValue(int idx, float x, float y, float z, float w){
        float temp_x = this.getX(idx);
        float temp_y = this.getY(idx);
        float temp_z = this.getZ(idx);
        float temp_w = this.getW(idx);

        this.set(idx, temp_x+x, temp_y+y, temp_z+z, temp_w+w);
    }

    public void normalizeLocal(int idx){
        float x = this.getX(idx);
        float y = this.getY(idx);
        float z = this.getZ(idx);
        float w = this.getW(idx);

        // This is the squared length over all four components, and vectors at 1 or 0 are written
        // back unchanged. For (1,1,1,1) the sum 4 gives a factor of 0.5, so the result is
        // (0.5,0.5,0.5,0.5).
        float length = x * x + y * y + z * z + w * w;
        if (length != 1f && length != 0f) {
            length = 1.0f / FastMath.sqrt(length);
            x = x * length;
            y = y * length;
            z = z * length;
            w = w * length;
        }

        this.set(idx, x, y, z, w);
    }

    /**
     * Integer division ignores a trailing partial vector.
     */
    public int capacity(){
        return this.buffer.capacity()/4;
    }

    /**
     * Each element is a new Vector4 read from the buffer, so editing the array does not change the
     * buffer.
     */
    public Vector4[] array(){
        Vector4[] array = new Vector4[this.capacity()];
        for(int i = 0; i < this.capacity(); i++)
            array[i] = this.get(i);

        return array;
    }

    public void position(int idx){
        this.buffer.position(idx*4);
    }

    public boolean isVboEnabled(){
        return this.buffer.isVboEnabled();
    }

    public void setVboEnabled(boolean value){
        this.buffer.setVboEnabled(value);
    }

    /**
     * With false, this wrapper and the new one share one buffer, destroy included. With true, the
     * new wrapper holds a clone of the buffer.
     */
    public Vector4Buffer clone(boolean deepClone){
        if(deepClone){
            return new Vector4Buffer(this.getBuffer().clone());
        } else {
            return new Vector4Buffer(this.getBuffer());
        }
    }

    public Vector4Buffer deepClone(){
        return this.clone(true);
    }

    public NativeFloatBuffer getBuffer(){
        return this.buffer;
    }

    /**
     * Releases the underlying buffer, which every shallow clone of this wrapper also holds.
     */
    public void destroy(){
        this.buffer.destroy();
    }
}
