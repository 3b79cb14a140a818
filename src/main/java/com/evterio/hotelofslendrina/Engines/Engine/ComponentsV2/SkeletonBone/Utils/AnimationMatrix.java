/*
 * Mutable holder for one float array, set by constructor or setter and stored by reference, not
 * copied.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

import java.util.Arrays;

public class AnimationMatrix {

    public float[] matrix;

    public AnimationMatrix() {
        this.matrix = null;
    }

    public AnimationMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    @Override
    public String toString() {
        // Arrays.toString gives the text "null" while no array is set.
        return Arrays.toString(matrix);
    }
}
