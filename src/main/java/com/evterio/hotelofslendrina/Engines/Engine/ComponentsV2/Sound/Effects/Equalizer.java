/*
 * Holds the gains of five bands in a public array. Every band starts at 1, the top of its range.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Sound.Effects;

/**
 * The equalizer sound effect: one gain from 0 to 1 per frequency band.
 */
public class Equalizer {
    public static final int BANDS = 5;
    public final float[] bands = new float[BANDS];

    public Equalizer() {
        java.util.Arrays.fill(bands, 1);
    }
}
