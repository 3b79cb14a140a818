/*
 * Holds a piecewise-linear curve as two parallel float arrays, where entry i of each array forms
 * one point. Both arrays are exposed to Gson, and the class is Serializable. addPoint appends
 * points, apply orders them, and evaluate reads them. The search in evaluate relies on the sorted
 * order, so apply must run after the last addPoint.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Curve;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A curve y(x) through points, read by linear interpolation between neighbours and held flat
 * before the first and after the last point. addPoint collects points, apply sorts them by x.
 */
public class Curve implements Serializable {
    @Expose
    private float[] xs = new float[0];
    @Expose
    private float[] ys = new float[0];

    public Curve(Context context) {
    }

    public void clear() {
        xs = new float[0];
        ys = new float[0];
    }

    public void addPoint(float x, float y) {
        // Each call copies both arrays, so adding n points costs O(n²) copying. The points stay in
        // insertion order until apply runs.
        xs = Arrays.copyOf(xs, xs.length + 1);
        ys = Arrays.copyOf(ys, ys.length + 1);
        xs[xs.length - 1] = x;
        ys[ys.length - 1] = y;
    }

    /**
     * Sorts the points by x (insertion sort, keeping equal x in insertion order).
     */
    public void apply() {
        for (int i = 1; i < xs.length; i++) {
            float x = xs[i], y = ys[i];
            int j = i - 1;
            // Strict > stops at an equal x, so a later duplicate lands after the earlier one.
            while (j >= 0 && xs[j] > x) {
                xs[j + 1] = xs[j];
                ys[j + 1] = ys[j];
                j--;
            }
            xs[j + 1] = x;
            ys[j + 1] = y;
        }
    }

    /**
     * With no points the result is 0.
     */
    public float evaluate(float x) {
        int n = xs.length;
        if (n == 0) return 0;
        // Any x at or beyond an end returns that end's y, so a one-point curve is constant.
        if (x <= xs[0]) return ys[0];
        if (x >= xs[n - 1]) return ys[n - 1];
        // Example with points (0,0) and (2,10) and x=1: i stays 1 because xs[1]=2 is not below 1,
        // so x0=0, x1=2 and the result is 0 + 10·1/2 = 5.
        int i = 1;
        while (xs[i] < x) i++;
        float x0 = xs[i - 1], x1 = xs[i];
        if (x1 == x0) return ys[i];
        return ys[i - 1] + (ys[i] - ys[i - 1]) * (x - x0) / (x1 - x0);
    }

    @Override
    public Curve clone() {
        // The constructor reads nothing from its argument, so null is enough here. Both arrays are
        // cloned, so the copy shares no points.
        Curve c = new Curve(null);
        c.xs = xs.clone();
        c.ys = ys.clone();
        return c;
    }
}
