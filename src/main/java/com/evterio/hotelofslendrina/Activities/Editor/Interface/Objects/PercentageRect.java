/*
 * Four fractions x, y, w and h, exposed only through getters; this class never changes them from
 * their defaults.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects;

/**
 * A panel's bounds as fractions of the screen, from 0 to 1. A new rect covers the whole screen.
 */
public class PercentageRect {
    private float x = 0, y = 0, w = 1, h = 1;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }
}
