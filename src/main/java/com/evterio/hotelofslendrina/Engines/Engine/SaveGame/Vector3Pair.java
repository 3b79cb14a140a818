/*
 * Holds one Vector3 under a string key for the save data. The constructor and setValue keep the
 * vector passed in, not a copy, so the caller's later changes to it show through the pair.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * One saved Vector3 under its key.
 */
public class Vector3Pair implements Serializable {
    @Expose
    private String key;
    @Expose
    private Vector3 value;

    public Vector3Pair(String key, Vector3 value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Vector3 getValue() {
        return value;
    }

    public void setValue(Vector3 value) {
        this.value = value;
    }
}
