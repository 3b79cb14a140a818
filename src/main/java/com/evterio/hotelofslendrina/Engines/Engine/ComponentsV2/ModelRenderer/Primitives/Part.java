/*
 * Holds one chunk of triangle indices, either as a serialized int array turned into a native
 * buffer on demand, or as a native buffer supplied directly.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;

import java.io.Serializable;

public class Part implements Serializable {
    public transient NativeIntBuffer intBuffer;
    public transient int triangleCount;
    /**
     * Set only for buffer-backed parts, which have no array to rebuild the buffer from, so
     * invalidateBuffers must keep their buffer.
     */
    public transient boolean dontInvalidateBuffers;
    @Expose
    public int[] array;

    public Part(int[] array) {
        this.array = array;
        triangleCount = array.length / 3;
    }

    public Part(NativeIntBuffer intBuffer) {
        this.intBuffer = intBuffer;
        this.triangleCount = intBuffer.capacity() / 3;
        dontInvalidateBuffers = true;
    }

    public void invalidateBuffers() {
        if (!dontInvalidateBuffers && array != null)
            intBuffer = null;
    }

    public NativeIntBuffer getIntBuffer() {
        //create the buffers
        if (intBuffer == null && array != null) {
            // Recomputed here because triangleCount is transient and is zero after
            // deserialization.
            triangleCount = array.length / 3;
            intBuffer = BufferUtils.createNativeIntBuffer(array);
        }

        return intBuffer;
    }
}
