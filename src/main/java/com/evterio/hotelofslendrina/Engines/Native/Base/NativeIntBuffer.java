/*
 * Keeps ints in direct native storage, used mainly as triangle indices, and can draw with them
 * through GLES20.glDrawElements. As in the float buffer, absolute get, set and fill leave the
 * write position alone, while put, put(other) and putIncremented advance a position held in this
 * class. The index width for drawing depends on shortVBO. Either the ints are narrowed into a
 * fresh short buffer on each draw, or a full-capacity int view is handed to GL.
 */
package com.evterio.hotelofslendrina.Engines.Native.Base;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Fixed-capacity int storage outside the Java heap, mostly triangle indices. get/set/fill take
 * absolute indexes; the put family writes at the current position and moves it forward.
 */
public class NativeIntBuffer extends NativeBuffer {
    private IntBuffer data;
    /**
     * Used only by the put family and position(int); no getter exposes it.
     */
    private int position;
    /**
     * Starts true; this class only stores it and copies it in clone.
     */
    private boolean vboEnabled = true;
    /**
     * Starts false, so draws use unsigned int indices until setShortVBO(true) is called.
     */
    private boolean shortVBO;
    private JAVARuntime.NativeIntBuffer run;

    public NativeIntBuffer() {
        this(0);
    }

    public NativeIntBuffer(int capacity) {
        // Four bytes per int: capacity 6 allocates 24 bytes.
        this.data = allocate(capacity * 4).asIntBuffer();
        bufferCleaner.addReference(new BufferReference(this, getPointerCritical(), true));
    }

    /**
     * Returns defaultPointer when the buffer is null.
     */
    public static long getCriticalDirectCppPointer(NativeIntBuffer buffer, long defaultPointer) {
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

    public void position(int position) {
        this.position = position;
    }

    public int get(int idx) {
        return data.get(idx);
    }

    public void set(int idx, int value) {
        data.put(idx, value);
    }

    /**
     * Sets every element to value.
     */
    public void fill(int value) {
        for (int i = 0; i < capacity(); i++) data.put(i, value);
    }

    public void put(int value) {
        data.put(position++, value);
    }

    /**
     * Appends all of the other buffer's ints, from its index 0.
     */
    public void put(NativeIntBuffer other) {
        putIncremented(other, 0);
    }

    /**
     * Appends each of the other buffer's ints plus increment, e.g. to offset indices into merged
     * vertices.
     */
    public void putIncremented(NativeIntBuffer other, int increment) {
        // Example: other holding 0, 1 and 2 with increment 4 appends 4, 5 and 6, for a mesh whose
        // vertices follow four earlier ones.
        for (int i = 0; i < other.capacity(); i++) put(other.data.get(i) + increment);
    }

    /**
     * Appends value count times.
     */
    public void putFill(int value, int count) {
        for (int i = 0; i < count; i++) put(value);
    }

    public int[] toArray() {
        int[] array = new int[capacity()];
        for (int i = 0; i < array.length; i++) array[i] = data.get(i);
        return array;
    }

    /**
     * A view of the whole storage at position 0, for handing to GL. Its position and limit are
     * its own.
     */
    public IntBuffer toIntBuffer() {
        IntBuffer view = data.duplicate();
        ((Buffer) view).clear();
        return view;
    }

    public void drawElements(int mode) {
        // Uses the capacity, not the put position, so a buffer only partly filled by put also
        // draws its zero tail.
        drawElements(mode, capacity());
    }

    /**
     * Draws with the first count indices. With short indices enabled they go to GL as unsigned
     * shorts, otherwise as unsigned ints.
     */
    public void drawElements(int mode, int count) {
        if (shortVBO) {
            // A new direct buffer in native order is built on every draw; count indices take
            // count*2 bytes.
            ShortBuffer indices = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            // Indices must lie in 0 to 65535, since the cast keeps only the low 16 bits.
            for (int i = 0; i < count; i++) indices.put(i, (short) data.get(i));
            GLES20.glDrawElements(mode, count, GLES20.GL_UNSIGNED_SHORT, indices);
        } else {
            // toIntBuffer hands GL a view starting at index 0, so the first count ints are read
            // whatever the put position is.
            GLES20.glDrawElements(mode, count, GLES20.GL_UNSIGNED_INT, toIntBuffer());
        }
    }

    public void setShortVBO(boolean shortVBO) {
        this.shortVBO = shortVBO;
    }

    public void setVboEnabled(boolean value) {
        this.vboEnabled = value;
    }

    /**
     * Copies contents, position and the index settings into new storage.
     */
    @Override
    public NativeIntBuffer clone() {
        NativeIntBuffer copy = new NativeIntBuffer(capacity());
        // put(this) reads this buffer from index 0 and leaves copy's position at the end, which
        // the next line overrides.
        copy.put(this);
        copy.position = this.position;
        copy.vboEnabled = this.vboEnabled;
        copy.shortVBO = this.shortVBO;
        return copy;
    }

    /**
     * Frees the storage; any later access throws.
     */
    public void destroy() {
        destroyImmediate();
        data = null;
    }

    public JAVARuntime.NativeIntBuffer toJAVARuntime() {
        if (run == null) run = new JAVARuntime.NativeIntBuffer(this);
        return run;
    }
}
