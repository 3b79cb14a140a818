/*
 * A Serializable record of one placed instance whose fields are marked with Gson's @Expose, read
 * through two getters.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * One instance an HPOP draws: its model matrix (column major) and its position, kept apart for
 * the distance checks.
 */
public class HPO implements Serializable {
    @Expose
    private Vector3 position;
    @Expose
    private float[] matrix;

    /**
     * Returns the stored array itself, so writing into it changes this HPO.
     */
    public float[] getMatrix() {
        return matrix;
    }

    public Vector3 getPosition() {
        return position;
    }
}
