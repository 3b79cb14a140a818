/*
 * Static factories that build the native buffer types and their adapter views through their plain
 * constructors. The array overloads size the buffer to the array and write it with absolute set,
 * so the put position is untouched and the next put overwrites index 0.
 */
package com.evterio.hotelofslendrina.Engines.Native;

import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

/**
 * Factories for the native buffers. Capacities count elements of the created type; buffers made
 * from arrays hold a copy of them with the position at 0.
 */
public abstract class BufferUtils {

    public static NativeFloatBuffer createNativeFloatBuffer(int capacity) {
        return new NativeFloatBuffer(capacity);
    }

    public static NativeFloatBuffer createNativeFloatBuffer(float[] array) {
        NativeFloatBuffer buffer = new NativeFloatBuffer(array.length);
        buffer.set(array);
        return buffer;
    }

    public static NativeIntBuffer createNativeIntBuffer(int capacity) {
        return new NativeIntBuffer(capacity);
    }

    public static NativeIntBuffer createNativeIntBuffer(int[] array) {
        NativeIntBuffer buffer = new NativeIntBuffer(array.length);
        // Copied one int at a time by absolute index; an empty array gives an empty buffer.
        for (int i = 0; i < array.length; i++) buffer.set(i, array[i]);
        return buffer;
    }

    public static Vector2Buffer createVector2Buffer(int capacity) {
        return new Vector2Buffer(capacity);
    }

    public static Vector3Buffer createVector3Buffer(int capacity) {
        return new Vector3Buffer(capacity);
    }

    public static Point3Buffer createPoint3Buffer(int capacity) {
        return new Point3Buffer(capacity);
    }
}
