package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

// used to store the joint matrix data
public class JointMatrix {

    public float[] matrix;
    public int jointIndex;

    /**
     * Leaves matrix null and jointIndex 0 until set.
     */
    public JointMatrix() {
    }

    public JointMatrix(float[] matrix, int jointIndex) {
        this.matrix = matrix;
        this.jointIndex = jointIndex;
    }
}
