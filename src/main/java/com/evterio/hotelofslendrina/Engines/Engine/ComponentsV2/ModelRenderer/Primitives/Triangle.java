/*
 * A triangle made of three corner positions and a face normal, all exposed for serialization.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

public class Triangle implements Serializable {
    @Expose
    public Vector3 v0,v1,v2;
    @Expose
    public Vector3 normal;

    /**
     * Allocates four fresh vectors so a default triangle never has null fields.
     */
    public Triangle() {
        this.v0 = new Vector3();
        this.v1 = new Vector3();
        this.v2 = new Vector3();
        this.normal = new Vector3();
    }

    public Triangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 normal) {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        this.normal = normal;
    }

    /**
     * Clones each vector so the copy shares no Vector3 with this triangle, unlike the
     * four-argument constructor, which stores the given references.
     */
    @Override
    public Triangle clone()
    {
        return new Triangle(v0.clone(), v1.clone(), v2.clone(), normal.clone());
    }

    @Override
    public String toString() {
        return "tri "+v0.toString(2)+" | "+v1.toString(2)+" | "+v2.toString(2)+" | "+normal.toString(2);
    }
}
