/*
 * Mutable two-component float vector. set and the Local methods overwrite this instance and return
 * it for chaining, while add, remove and multiply leave it alone and write into a caller-supplied
 * out. One shared Gson, limited to exposed fields, turns it to and from JSON, and toJAVARuntime
 * hands the same instance to scripts.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A float vector with 2 components.
 */
public class Vector2 implements Serializable {
    /**
     * Built once and shared, since Gson instances are thread-safe after creation. Only fields
     * marked with Expose are read or written, so x and y make up the JSON.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose
    public float x, y;

    public Vector2() {
    }

    public Vector2(float a) {
        x = y = a;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 set(float a) {
        return set(a, a);
    }

    public Vector2 set(Vector2 v) {
        return set(v.x, v.y);
    }

    /**
     * Exact float comparison, so values that differ only by rounding count as unequal, and a NaN
     * component never matches.
     */
    public boolean equally(float x, float y) {
        return this.x == x && this.y == y;
    }

    public Vector2 addLocal(Vector2 v) {
        return addLocal(v.x, v.y);
    }

    public Vector2 addLocal(float x, float y) {
        return set(this.x + x, this.y + y);
    }

    public Vector2 subLocal(float x, float y) {
        return set(this.x - x, this.y - y);
    }

    public Vector2 mulLocal(float a) {
        return set(x * a, y * a);
    }

    public Vector2 mulLocal(float x, float y) {
        return set(this.x * x, this.y * y);
    }

    /**
     * out = this + (a, a).
     */
    public Vector2 add(float a, Vector2 out) {
        return out.set(x + a, y + a);
    }

    public Vector2 add(Vector2 v, Vector2 out) {
        return out.set(x + v.x, y + v.y);
    }

    /**
     * out = this - (a, a).
     */
    public Vector2 remove(float a, Vector2 out) {
        return out.set(x - a, y - a);
    }

    public Vector2 multiply(float a, Vector2 out) {
        return out.set(x * a, y * a);
    }

    public float dot(Vector2 v) {
        return x * v.x + y * v.y;
    }

    /**
     * Leaves a zero vector unchanged.
     */
    public Vector2 normalizeLocal() {
        // l is the squared length. At exactly 1 the vector is already unit length, and 0 is
        // skipped because 1/sqrt(0) is infinity and would turn the components into NaN. Example:
        // (3, 4) gives l = 25 and is scaled by 1/5 to (0.6, 0.8).
        float l = x * x + y * y;
        if (l != 1f && l != 0f) mulLocal(1f / (float) Math.sqrt(l));
        return this;
    }

    /**
     * Squared length, without the square root.
     */
    public static float sqrtLength(float x, float y) {
        return x * x + y * y;
    }

    /**
     * Turns counter-clockwise by degrees.
     */
    public Vector2 rotateLocal(float degrees) {
        // Standard 2D rotation with cos and sin computed once. Example: (1, 0) turned by 90 gives
        // roughly (0, 1), with a tiny nonzero x left by float rounding of cos.
        double r = Math.toRadians(degrees);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        return set(x * c - y * s, x * s + y * c);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Malformed JSON is printed and returns null.
     */
    public static Vector2 fromJson(String json) {
        try {
            return GSON.fromJson(json, Vector2.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Vector2 clone() {
        // Returns a new independent Vector2 built from x and y rather than calling super.clone, so
        // a subclass instance comes back as a plain Vector2.
        return new Vector2(x, y);
    }

    @Override
    public String toString() {
        return "( " + x + " , " + y + " )";
    }

    /**
     * A scripting wrapper around this vector itself, so changes through it land here.
     */
    public JAVARuntime.Vector2 toJAVARuntime() {
        return new JAVARuntime.Vector2(this);
    }
}
