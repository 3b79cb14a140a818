/*
 * Wraps a native byte allocation as a CharBuffer holding the requested number of chars, and
 * registers the buffer with the shared cleaner when it is constructed.
 */
package com.evterio.hotelofslendrina.Engines.Native.Base;

import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferReference;

import java.nio.CharBuffer;

/**
 * Char storage outside the Java heap whose capacity can change. get takes absolute indexes.
 */
public class NativeCharBuffer extends NativeBuffer {
    protected CharBuffer data;

    public NativeCharBuffer(int capacity) {
        // Two bytes per char: capacity 5 allocates 10 bytes.
        this.data = allocate(capacity * 2).asCharBuffer();
        bufferCleaner.addReference(new BufferReference(this, getPointerCritical(), true));
    }

    public int capacity() {
        return data.capacity();
    }

    public char get(int idx) {
        return data.get(idx);
    }

    /**
     * Moves to new storage of the given capacity and frees the old one. With keepContents the
     * first chars (as many as fit) are copied over; new chars are 0.
     */
    public void resize(int capacity, boolean keepContents) {
        // allocate replaces the handle, so the old one must be captured before it is called.
        long oldPointer = getPointerCritical();
        CharBuffer old = data;
        data = allocate(capacity * 2).asCharBuffer();
        if (keepContents) {
            int count = Math.min(capacity, old.capacity());
            for (int i = 0; i < count; i++) data.put(i, old.get(i));
        }
        // Freed only after the copy, because the copy still reads the old storage through the
        // handle being removed here.
        free(oldPointer);
    }
}
