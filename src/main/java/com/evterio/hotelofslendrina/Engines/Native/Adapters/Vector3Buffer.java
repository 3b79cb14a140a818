/*
 * Views a NativeFloatBuffer as consecutive 3-component vectors, with vector idx at floats idx*3 to
 * idx*3+2. The indexed get and set methods address those offsets directly. The put overloads take
 * no index and write at the underlying buffer's position, which position(idx) sets and getPosition
 * reports in vectors. Shallow clones share one buffer.
 */
package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

public class Vector3Buffer {

    /**
     * Cached wrapper, created lazily by toJAVARuntime or assigned through setRuntime.
     */
    JAVARuntime.Vector3Buffer run;
    NativeFloatBuffer buffer;

    /**
     * Capacity counts vectors, so three floats are allocated per vector.
     */
    public Vector3Buffer(int capacity){
        this.buffer = new NativeFloatBuffer(capacity*3);
    }

    public Vector3Buffer(NativeFloatBuffer buffer){
        if(buffer == null)
            throw new NullPointerException();

        this.buffer = buffer;
    }

    public void setBuffer(NativeFloatBuffer buffer){
        if(buffer == null)
            throw new NullPointerException();

        this.buffer = buffer;
    }

    public Vector3 get(int idx){
        return this.get(idx, new Vector3());
    }

    /**
     * Fills the caller's object so a loop can reuse one instance, while get(idx) allocates a new
     * Vector3 on each call.
     */
    public Vector3 get(int idx, Vector3 out){
        out.setX(this.buffer.get(idx*3+0));
        out.setY(this.buffer.get(idx*3+1));
        out.setZ(this.buffer.get(idx*3+2));
        return out;
    }

    public Vector3f get(int idx, Vector3f out){
        out.setX(this.buffer.get(idx*3+0));
        out.setY(this.buffer.get(idx*3+1));
        out.setZ(this.buffer.get(idx*3+2));
        return out;
    }

    public float getX(int idx){
        return this.buffer.get(idx*3+0);
    }

    public float getY(int idx){
        return this.buffer.get(idx*3+1);
    }

    public float getZ(int idx){
        return this.buffer.get(idx*3+2);
    }

    public void put(Vector3 vector3){
        this.buffer.put(vector3.getX(), vector3.getY(), vector3.getZ());
    }

    public void put(Vector3f vector3){
        this.buffer.put(vector3.getX(), vector3.getY(), vector3.getZ());
    }

    public void put(javax.vecmath.Vector3f vector3){
        this.buffer.put(vector3.getX(), vector3.getY(), vector3.getZ());
    }

    /**
     * A 2D vector is stored with z forced to 0.
     */
    public void put(Vector2 vector2){
        this.buffer.put(vector2.x, vector2.y, 0);
    }

    public void put(float x, float y, float z){
        this.buffer.put(x, y, z);
    }

    public void set(int idx, Vector3 vector){
        this.buffer.set(idx*3, vector.getX(), vector.getY(), vector.getZ());
    }

    /**
     * Only x and y are passed at the vector's start offset, so z is not among the written values.
     */
    public void set(int idx, Vector2 vector2){
        this.buffer.set(idx*3, vector2.x, vector2.y);
    }

    /**
     * Writes one value to all three components; for example set(2, 1f) fills floats 6, 7 and 8.
     */
    public void set(int idx, float a){
        this.buffer.set(idx*3, a, a, a);
    }

    public void set(int idx, float x, float y, float z){
        this.buffer.set(idx*3, x, y, z);
    }

    public void appendToValue(int idx, Vector3 v){
        this.appendToValue(idx, v.getX(), v.getY(), v.getZ());
    }

    /**
     * Reads, adds and writes back; for example a stored (1,2,3) plus (0.5,0,-3) becomes (1.5,2,0).
     */
    public void appendToValue(int idx, float x, float y, float z){
        float temp_x = this.getX(idx);
        float temp_y = this.getY(idx);
        float temp_z = this.getZ(idx);

        this.set(idx, temp_x+x, temp_y+y, temp_z+z);
    }

    public void normalizeLocal(int idx){
        float x = this.getX(idx);
        float y = this.getY(idx);
        float z = this.getZ(idx);

        // This is the squared length. A value of 1 means the vector is already unit length, and
        // skipping 0 avoids dividing by zero. For (3,0,4) the value 25 gives a factor of 0.2, so
        // the result is (0.6,0,0.8).
        float length = x * x + y * y + z * z;
        if (length != 1f && length != 0f) {
            length = 1.0f / FastMath.sqrt(length);
            x = x * length;
            y = y * length;
            z = z * length;
        }

        this.set(idx, x, y, z);
    }

    /**
     * Integer division drops trailing floats that do not form a whole vector; for example 10
     * floats give 3 vectors.
     */
    public int capacity(){
        return this.buffer.capacity()/3;
    }

    public Vector3[] array(){
        Vector3[] array = new Vector3[this.capacity()];
        for(int i = 0; i < this.capacity(); i++)
            array[i] = this.get(i);

        return array;
    }

    public int getPosition(){
        return this.buffer.getPosition()/3;
    }

    public void position(int idx){
        this.buffer.position(idx*3);
    }

    public boolean isVboEnabled(){
        return this.buffer.isVboEnabled();
    }

    public void setVboEnabled(boolean value){
        this.buffer.setVboEnabled(value);
    }

    /**
     * With false, both wrappers hold the same NativeFloatBuffer, so writes and destroy through
     * either one reach both. With true, the new wrapper holds the buffer's own clone.
     */
    public Vector3Buffer clone(boolean deepClone){
        if(deepClone){
            return new Vector3Buffer(this.getBuffer().clone());
        } else {
            return new Vector3Buffer(this.getBuffer());
        }
    }

    public Vector3Buffer deepClone(){
        return this.clone(true);
    }

    public NativeFloatBuffer getBuffer(){
        return this.buffer;
    }

    public void destroy(){
        this.buffer.destroy();
    }

    public void setRuntime(JAVARuntime.Vector3Buffer run){
        this.run = run;
    }

    /**
     * Creates the wrapper on the first call and returns that same instance afterwards.
     */
    public JAVARuntime.Vector3Buffer toJAVARuntime(){
        if(this.run == null){
            this.run = new JAVARuntime.Vector3Buffer(this);
            return this.run;
        } else {
            return this.run;
        }
    }

}
