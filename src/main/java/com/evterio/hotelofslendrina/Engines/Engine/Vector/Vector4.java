/*
 * Mutable four-component float vector. It is set directly or from a ColorINT's normalized
 * channels, and scaled either per channel by a color or uniformly.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A float vector with 4 components.
 */
public class Vector4 implements Serializable {
    @Expose
    public float x, y, z, w;

    public Vector4() {
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setW(float w) {
        this.w = w;
    }

    public Vector4 set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /**
     * The color's red, green, blue and alpha, from 0 to 1.
     */
    public Vector4 set(ColorINT color) {
        return set(color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
    }

    /**
     * Per-channel multiply. (1, 1, 1, 1) becomes the color's own fractions, and (0.5, 0.5, 0.5, 1)
     * becomes half the color's red, green and blue with its alpha unchanged.
     */
    public Vector4 mulLocal(ColorINT color) {
        return set(x * color.getFRed(), y * color.getFGreen(), z * color.getFBlue(), w * color.getFAlpha());
    }

    public Vector4 mulLocal(float a) {
        // Scales all four components, w included.
        return set(x * a, y * a, z * a, w * a);
    }
}
