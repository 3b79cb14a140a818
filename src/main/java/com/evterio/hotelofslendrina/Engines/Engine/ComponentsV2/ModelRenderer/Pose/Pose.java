package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A named pose whose bone hierarchy starts at the root BonePose.
 */
public class Pose implements Serializable {
    /**
     * Stays null until a root bone is assigned; the whole bone hierarchy hangs off this one node.
     */
    @Expose
    public BonePose rootBone = null;
    @Expose
    public String name;

    public Pose(String name) {
        this.name = name;
    }
}
