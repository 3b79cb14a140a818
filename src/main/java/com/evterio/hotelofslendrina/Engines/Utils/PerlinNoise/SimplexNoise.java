/*
 * Computes 2D simplex noise from a permutation table shuffled once with a fixed seed. noise skews
 * the input onto a triangular grid and finds the three corners of the triangle that holds the
 * point. It picks a gradient for each corner through the doubled permutation table, then sums
 * their fading contributions.
 */
package com.evterio.hotelofslendrina.Engines.Utils.PerlinNoise;

import java.util.Random;

/**
 * 2D simplex noise: smooth, deterministic values in about -1..1, with features roughly one unit
 * apart.
 */
public class SimplexNoise {
    /**
     * Doubled to 512 entries so nested lookups such as PERM[ii + 1 + PERM[jj + 1]] stay in range:
     * at most 255 + 1 + 255 = 511.
     */
    private static final int[] PERM = new int[512];
    private static final double[][] GRAD = {
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1},
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * F2 skews input space onto the simplex grid, and G2 unskews it back.
     */
    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;

    static {
        // A fixed seed keeps the noise the same on every run.
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        Random random = new Random(1337);
        // Fisher–Yates shuffle: each slot swaps with a random one at or below it.
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++) PERM[i] = p[i & 255];
    }

    private static double corner(int gi, double x, double y) {
        // A corner's contribution fades to zero at a distance of sqrt(0.5) from it.
        double t = 0.5 - x * x - y * y;
        if (t < 0) return 0;
        t *= t;
        double[] g = GRAD[gi];
        // t to the fourth power, times the dot product of the gradient and the offset from the
        // corner.
        return t * t * (g[0] * x + g[1] * y);
    }

    public static double noise(double xin, double yin) {
        // Skew to the simplex grid and find the cell
        double s = (xin + yin) * F2;
        int i = (int) Math.floor(xin + s);
        int j = (int) Math.floor(yin + s);
        double t = (i + j) * G2;
        double x0 = xin - (i - t);
        double y0 = yin - (j - t);
        // Which of the two triangles of the cell
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = 1 - i1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        double x2 = x0 - 1 + 2 * G2, y2 = y0 - 1 + 2 * G2;
        int ii = i & 255, jj = j & 255;
        // & 7 picks one of the eight gradients.
        double n0 = corner(PERM[ii + PERM[jj]] & 7, x0, y0);
        double n1 = corner(PERM[ii + i1 + PERM[jj + j1]] & 7, x1, y1);
        double n2 = corner(PERM[ii + 1 + PERM[jj + 1]] & 7, x2, y2);
        // Scales the sum to about -1..1
        return 70.0 * (n0 + n1 + n2);
    }
}
