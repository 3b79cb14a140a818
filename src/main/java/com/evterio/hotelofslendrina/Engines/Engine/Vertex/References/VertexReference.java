/*
 * Pairs a vertex with the name of the file it was read from through a weak reference, so a cache
 * can match entries by file while the vertex itself can still be collected. Callers test validate
 * or weakTest before using get.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.References;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

import java.lang.ref.WeakReference;

/**
 * A vertex and the file it came from, held weakly so caching it doesn't keep it alive.
 */
public class VertexReference {
    private final WeakReference<Vertex> weakVertex;
    private final String file;

    public VertexReference(Vertex vertex, String file) {
        this.weakVertex = new WeakReference<>(vertex);
        this.file = file;
    }

    /**
     * False once the vertex was collected.
     */
    public boolean validate() {
        return weakVertex.get() != null;
    }

    public boolean weakTest() {
        return weakVertex.get() != null;
    }

    /**
     * Can still return null right after validate returned true, because collection may happen
     * between the two calls, so keep the result in a local and check it.
     */
    public Vertex get() {
        return weakVertex.get();
    }

    public String getFile() {
        return file;
    }

    public boolean compareFile(String file) {
        // False when either name is null, so a reference made without a file never matches.
        return this.file != null && this.file.equals(file);
    }
}
