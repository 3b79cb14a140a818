/*
 * Holds a mesh's triangle indices as a list of Part chunks. A caller fills the list through one of
 * the split methods and reads it back through getParts. Each split first drops the existing parts
 * and records the chunk size it used, so isValideCHunkSize can later tell whether stored data
 * matches the current size.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Class holding all the mesh indices
 */
public class Indices implements Serializable {
    /**
     * Measured in triangles, so one part holds up to three times this many ints: 33,554,432
     * triangles, or 100,663,296 ints.
     */
    public final int trianglePerChunck = 1024 * 1024 * 32;

    @Expose
    public List<Part> parts = new LinkedList<>();
    @Expose
    public int createdWithChunkSise = 0;

    /**
     * False on a fresh instance, because the recorded size starts at 0 until a split runs.
     */
    public boolean isValideCHunkSize()
    {
        return createdWithChunkSise == trianglePerChunck;
    }

    public void invalidateBuffers() {
        for (Part part : parts)
            part.invalidateBuffers();
    }

    public void split(int[] wantedSingleTriangleArray) {
        createdWithChunkSise = trianglePerChunck;
        // clear up current buffer
        getParts().clear();
        // split it up in multiple arrays
        for (int i = 0; i < wantedSingleTriangleArray.length; i += trianglePerChunck * 3) {
            // An input of 150,000,000 ints gives parts of 100,663,296 and 49,336,704 ints, and an
            // empty array gives no parts.
            Part temp = new Part(Arrays.copyOfRange(wantedSingleTriangleArray, i, Math.min(wantedSingleTriangleArray.length, i + trianglePerChunck * 3)));
            addPart(temp);
        }
    }

    public void split(NativeIntBuffer wantedSingleTriangleArray) {
        createdWithChunkSise = trianglePerChunck;
        // clear up current buffer
        getParts().clear();
        // the whole buffer goes into a single part
        Part temp = new Part(wantedSingleTriangleArray);
        addPart(temp);
    }

    public void addPart(Part part) {
        getParts().add(part);
    }

    public List<Part> getParts() {
        if (parts == null)
            parts = new LinkedList<>();
        return parts;
    }
}
