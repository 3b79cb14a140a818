/*
 * Stores a fixed sizeA by sizeB by sizeC grid of ints in one flat native int buffer. get and set
 * both check the indices first and then map them to the same row-major offset.
 */
package com.evterio.hotelofslendrina.Engines.Native.Adapters;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

/**
 * Three-level int array in a NativeIntBuffer, indexed (a, b, c) with c varying fastest. Every
 * index is checked against its own level, so get throws IndexOutOfBoundsException as soon as one
 * of them is outside, even where the flat offset would still fit.
 */
public class OH3LevelIntArray {
    private final int sizeA, sizeB, sizeC;
    private final NativeIntBuffer buffer;

    public OH3LevelIntArray(int sizeA, int sizeB, int sizeC){
        this.sizeA = sizeA;
        this.sizeB = sizeB;
        this.sizeC = sizeC;
        // The buffer holds sizeA*sizeB*sizeC ints; if any size is 0, every index fails the check
        // and every get or set throws.
        this.buffer = new NativeIntBuffer(sizeA*sizeB*sizeC);
    }

    public int get(int a, int b, int c){
        if(a < 0 || a >= sizeA || b < 0 || b >= sizeB || c < 0 || c >= sizeC)
            throw new IndexOutOfBoundsException("(" + a + ", " + b + ", " + c + ") outside (" + sizeA + ", " + sizeB + ", " + sizeC + ")");

        // The offset is (a*sizeB + b)*sizeC + c. With sizes (2, 3, 4), index (1, 2, 3) maps to
        // (1*3 + 2)*4 + 3 = 23, the last of 24 ints.
        return this.buffer.get((a*sizeB + b)*sizeC + c);
    }

    public void set(int a, int b, int c, int value){
        if(a < 0 || a >= sizeA || b < 0 || b >= sizeB || c < 0 || c >= sizeC)
            throw new IndexOutOfBoundsException("(" + a + ", " + b + ", " + c + ") outside (" + sizeA + ", " + sizeB + ", " + sizeC + ")");

        this.buffer.set((a*sizeB + b)*sizeC + c, value);
    }
}
