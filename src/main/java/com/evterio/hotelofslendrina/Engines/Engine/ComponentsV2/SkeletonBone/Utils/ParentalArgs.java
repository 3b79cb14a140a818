/*
 * Holds one parent rotation array, by reference, as a single argument object.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

public class ParentalArgs {

    public float[] parentRot;

    public ParentalArgs(float[] parentRot) {
        this.parentRot = parentRot;
    }
}
