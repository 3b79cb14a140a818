/*
 * Holds three mutable integers. set and sumLocal overwrite this instance and return it, so calls
 * can be chained, and the Expose mark lets a Gson limited to exposed fields write x, y and z.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An integer vector with 3 components, e.g. the three vertex indices of a triangle.
 */
public class Point3 implements Serializable {
    @Expose
    public int x, y, z;

    public Point3() {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public Point3 set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Adds a to all three components, so (1, 2, 3).sumLocal(1) gives (2, 3, 4). int addition wraps
     * on overflow.
     */
    public Point3 sumLocal(int a) {
        return set(x + a, y + a, z + a);
    }
}
