/*
 * Keeps a mutable character sequence in native char storage and carries out in-place append,
 * prepend and substring edits, plus comparison and search over it. Every edit that changes the
 * length goes through resize, which moves the chars to new storage. Appends resize with
 * keepContents and write the new chars after the old ones. Prepends and substrings first take a
 * heap snapshot of the old chars, because they resize without keepContents and that drops the old
 * contents.
 */
package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeCharBuffer;

/**
 * Character data for OHString: the text is the whole storage, so its length is the capacity.
 * put writes at the current position and moves it forward; the rest takes absolute indexes.
 */
public class OHCharDataBase extends NativeCharBuffer {
    /**
     * The write point for put only; setEmptyDB and subStringLocal reset it to 0, and the concat
     * methods leave it where it was.
     */
    private int position;

    public OHCharDataBase(int capacity) {
        super(capacity);
    }

    public void position(int position) {
        this.position = position;
    }

    public void put(char[] chars) {
        // put never grows the storage: the caller must size it first, and a write past capacity
        // throws IndexOutOfBoundsException from the CharBuffer.
        for (char c : chars) data.put(position++, c);
    }

    public void put(OHCharDataBase other) {
        for (int i = 0; i < other.capacity(); i++) data.put(position++, other.get(i));
    }

    /**
     * Writes len chars of chars, from off on, at idx.
     */
    public void set(int idx, char[] chars, int off, int len) {
        for (int i = 0; i < len; i++) data.put(idx + i, chars[off + i]);
    }

    /**
     * Writes len chars of other, from off on, at idx.
     */
    public void set(int idx, OHCharDataBase other, int off, int len) {
        for (int i = 0; i < len; i++) data.put(idx + i, other.get(off + i));
    }

    public boolean isEmptyDB() {
        return capacity() == 0;
    }

    public void setEmptyDB() {
        // Drops all chars without copying any of them and rewinds the write point.
        resize(0, false);
        position = 0;
    }

    public void concatLocal(char[] chars) {
        // Example: "ab" plus "cd" resizes from 2 to 4 keeping "ab", then writes "cd" at index 2.
        int start = capacity();
        resize(start + chars.length, true);
        set(start, chars, 0, chars.length);
    }

    public void concatLocal(OHCharDataBase other) {
        int start = capacity();
        int len = other.capacity();
        resize(start + len, true);
        set(start, other, 0, len);
    }

    public void concatLocalAtStart(char[] chars) {
        // The snapshot is needed because the resize below discards the old contents.
        char[] old = toCharArray();
        resize(chars.length + old.length, false);
        set(0, chars, 0, chars.length);
        set(chars.length, old, 0, old.length);
    }

    public void concatLocalAtStart(OHCharDataBase other) {
        concatLocalAtStart(other.toCharArray());
    }

    public void subStringLocal(int startIdx) {
        subStringLocal(startIdx, capacity());
    }

    /**
     * Keeps the chars from startIdx up to endIndex (exclusive).
     */
    public void subStringLocal(int startIdx, int endIndex) {
        char[] old = toCharArray();
        resize(endIndex - startIdx, false);
        set(0, old, startIdx, endIndex - startIdx);
        position = 0;
    }

    public boolean equalsNative(OHCharDataBase other) {
        if (capacity() != other.capacity()) return false;
        for (int i = 0; i < capacity(); i++) {
            if (get(i) != other.get(i)) return false;
        }
        return true;
    }

    public boolean equalsNativeIgnoreCase(OHCharDataBase other) {
        if (capacity() != other.capacity()) return false;
        for (int i = 0; i < capacity(); i++) {
            char a = get(i);
            char b = other.get(i);
            if (a == b) continue;
            char ua = Character.toUpperCase(a);
            char ub = Character.toUpperCase(b);
            // A pair also counts as equal when the lower cases of their upper cases match, which
            // covers chars whose upper cases differ but fold back to one lower case.
            if (ua != ub && Character.toLowerCase(ua) != Character.toLowerCase(ub)) return false;
        }
        return true;
    }

    /**
     * First index at which other's chars appear, or -1.
     */
    public int indexOfNative(OHCharDataBase other) {
        int len = other.capacity();
        // Tries each start at which other still fits. An empty other matches at 0, and an other
        // longer than this text returns -1 without comparing anything.
        for (int i = 0; i + len <= capacity(); i++) {
            int j = 0;
            while (j < len && get(i + j) == other.get(j)) j++;
            if (j == len) return i;
        }
        return -1;
    }

    private char[] toCharArray() {
        char[] chars = new char[capacity()];
        for (int i = 0; i < chars.length; i++) chars[i] = get(i);
        return chars;
    }
}
