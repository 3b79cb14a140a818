/*
 * Keeps floats in direct native storage and offers two ways of writing. Absolute get, set and fill
 * leave the write position alone. The put family advances a position kept in this class, not in
 * the FloatBuffer. Bulk helpers such as put(other), concat and clone are built on put, so they
 * advance the target buffer's position. GL gets its views from toFloatBuffer.
 */
package com.evterio.hotelofslendrina.Engines.Native.Base;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferReference;
import com.evterio.hotelofslendrina.Engines.Native.VBO.FloatVBO;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Fixed-capacity float storage outside the Java heap. get/set/fill take absolute indexes; the put
 * family writes at the current position and moves it forward.
 */
public class NativeFloatBuffer extends NativeBuffer {
    private FloatBuffer data;
    /**
     * Separate from data's own position, which absolute puts never move; only the put family and
     * position(int) change it.
     */
    private int position;
    /**
     * Only its enableVBO flag is used here, through isVboEnabled and setVboEnabled.
     */
    private final FloatVBO vbo = new FloatVBO();
    private JAVARuntime.NativeFloatBuffer run;

    public NativeFloatBuffer() {
        this(0);
    }

    public NativeFloatBuffer(int capacity) {
        // Four bytes per float: capacity 8 allocates 32 bytes, and capacity 0 gives an empty
        // buffer.
        this.data = allocate(capacity * 4).asFloatBuffer();
        bufferCleaner.addReference(new BufferReference(this, getPointerCritical(), true));
    }

    /**
     * Returns defaultPointer when the buffer is null.
     */
    public static long getCriticalDirectCppPointer(NativeFloatBuffer buffer, long defaultPointer) {
        return buffer != null ? buffer.getCriticalDirectCppPointer() : defaultPointer;
    }

    public long getCriticalDirectCppPointer() {
        return getPointerCritical();
    }

    public int capacity() {
        return data.capacity();
    }

    public int getCapacity() {
        return capacity();
    }

    public int getPosition() {
        return position;
    }

    public void position(int position) {
        this.position = position;
    }

    public float get(int idx) {
        return data.get(idx);
    }

    /**
     * Copies the first out.length floats.
     */
    public void get(float[] out) {
        // An out array longer than the capacity throws IndexOutOfBoundsException.
        for (int i = 0; i < out.length; i++) out[i] = data.get(i);
    }

    public void set(int idx, float value) {
        data.put(idx, value);
    }

    public void set(int idx, float x, float y) {
        data.put(idx, x);
        data.put(idx + 1, y);
    }

    public void set(int idx, float x, float y, float z) {
        data.put(idx, x);
        data.put(idx + 1, y);
        data.put(idx + 2, z);
    }

    public void set(int idx, float x, float y, float z, float w) {
        data.put(idx, x);
        data.put(idx + 1, y);
        data.put(idx + 2, z);
        data.put(idx + 3, w);
    }

    public void set(int idx, Vector3 v) {
        set(idx, v.getX(), v.getY(), v.getZ());
    }

    public void set(int idx, com.jme3.math.Vector3f v) {
        set(idx, v.getX(), v.getY(), v.getZ());
    }

    /**
     * Writes the array from index 0; the position is left as it is.
     */
    public void set(float[] values) {
        // An array longer than the capacity writes the floats that fit and then throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) data.put(i, values[i]);
    }

    /**
     * Sets count floats from idx on to value.
     */
    public void fill(int idx, float value, int count) {
        for (int i = 0; i < count; i++) data.put(idx + i, value);
    }

    public void put(float value) {
        // The storage never grows; writing past capacity throws IndexOutOfBoundsException.
        data.put(position++, value);
    }

    public void put(float x, float y) {
        put(x);
        put(y);
    }

    public void put(float x, float y, float z) {
        put(x);
        put(y);
        put(z);
    }

    public void put(Vector3 v) {
        put(v.getX(), v.getY(), v.getZ());
    }

    public void put(com.jme3.math.Vector3f v) {
        put(v.getX(), v.getY(), v.getZ());
    }

    public void put(float[] values) {
        for (float value : values) put(value);
    }

    /**
     * Appends all of the other buffer's floats, from its index 0.
     */
    public void put(NativeFloatBuffer other) {
        put(other, other.capacity());
    }

    /**
     * Appends the other buffer's first count floats.
     */
    public void put(NativeFloatBuffer other, int count) {
        // Reads other by absolute index, so other's position plays no part and is not changed.
        for (int i = 0; i < count; i++) put(other.data.get(i));
    }

    /**
     * Appends value count times.
     */
    public void putFill(float value, int count) {
        for (int i = 0; i < count; i++) put(value);
    }

    /**
     * A new buffer holding this buffer's floats followed by the other's; both stay unchanged.
     */
    public NativeFloatBuffer concat(NativeFloatBuffer other) {
        // Example: 3 floats concat 2 floats gives a 5-float buffer with this buffer's floats at 0
        // to 2 and other's at 3 and 4.
        NativeFloatBuffer result = new NativeFloatBuffer(capacity() + other.capacity());
        result.put(this);
        result.put(other);
        // Rewound so the result starts at position 0, like a freshly created buffer.
        result.position(0);
        return result;
    }

    public float[] toArray() {
        float[] array = new float[capacity()];
        get(array);
        return array;
    }

    /**
     * A view of the whole storage at position 0, for handing to GL. Its position and limit are
     * its own.
     */
    public FloatBuffer toFloatBuffer() {
        // duplicate shares the storage, so later writes through this buffer show up in the
        // returned view.
        FloatBuffer view = data.duplicate();
        ((Buffer) view).clear();
        return view;
    }

    /**
     * Copies contents, position and the VBO setting into new storage.
     */
    @Override
    public NativeFloatBuffer clone() {
        NativeFloatBuffer copy = new NativeFloatBuffer(capacity());
        // put(this) copies from index 0 and moves copy's position to the end; the next line then
        // restores this buffer's position.
        copy.put(this);
        copy.position = this.position;
        copy.setVboEnabled(isVboEnabled());
        return copy;
    }

    public boolean isVboEnabled() {
        return vbo.enableVBO;
    }

    public void setVboEnabled(boolean value) {
        vbo.enableVBO = value;
    }

    /**
     * Frees the storage; any later access throws.
     */
    public void destroy() {
        destroyImmediate();
        data = null;
    }

    public JAVARuntime.NativeFloatBuffer toJAVARuntime() {
        // Created on the first call and cached, so every call returns the same wrapper around this
        // buffer.
        if (run == null) run = new JAVARuntime.NativeFloatBuffer(this);
        return run;
    }
}
