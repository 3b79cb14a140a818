/*
 * Wraps a single Vertex reference that may be unset; isLoaded reports whether one is present, and
 * copy returns a new Model pointing at the same Vertex instance rather than a duplicate.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

/**
 * Holds the vertex of a model; copies share the same vertex
 */
public class Model {
    private Vertex vertex;

    public Model(){}

    public Model(Vertex vertex) {
        this.vertex = vertex;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public boolean isLoaded() {
        return vertex != null;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public Model copy() {
        return new Model(vertex);
    }
}
