package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

/**
 * One bone of a part; its joint matrix is refreshed each update and falls back to identity when
 * missing.
 */
public class Bone {

    int newID;//new index on part
    int originalID;//original id in global skeleton
    float[] renderMatrix;


    public int getNewID() {
        return newID;
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

}
