/*
 * Keeps static screen state: a DPI value derived from a Context's display metrics, width and
 * height held in atomic integers so any thread reads the last value set, and a public orientation
 * field.
 */
package com.evterio.hotelofslendrina.Engines.Engine;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicInteger;

public class Screen {

    /**
     * Scales Android's 160 baseline by the display density, so density 2.0 gives 320. Returns 0
     * when the context or its metrics is null.
     */
    public static int DPI(Context context){
        if(context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics != null)
                return (int) (160.0f * metrics.density);
            else
                return 0;
        }else
            return 0;
    }
    private static final AtomicInteger width = new AtomicInteger();
    private static final AtomicInteger height = new AtomicInteger();

    public static Orientation orientation;

    public static int getWidth() {
        return width.get();
    }

    public static void setWidth(int newWidth) {
        width.set(newWidth);
    }

    public static int getHeight() {
        return height.get();
    }

    public static void setHeight(int newHeight) {
        Screen.height.set(newHeight);
    }


    public enum Orientation{
        Landscape,
        Portrait
    }
}
