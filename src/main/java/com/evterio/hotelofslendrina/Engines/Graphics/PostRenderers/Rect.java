/*
 * Mutable size holder that post renderers fill through set; w and h start at 0 and
 * renderPercentage starts at 100.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers;

/**
 * The image size a post renderer draws at: w x h pixels at renderPercentage percent.
 */
public class Rect {
    public int w, h, renderPercentage = 100;

    public void set(int w, int h, int renderPercentage) {
        this.w = w;
        this.h = h;
        this.renderPercentage = renderPercentage;
    }
}
