/*
 * Holds one Vector2 under a string key for the save data. The constructor and setValue keep the
 * vector passed in, not a copy, so the caller's later changes to it show through the pair.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;

import java.io.Serializable;

/**
 * One saved Vector2 under its key.
 */
public class Vector2Pair implements Serializable {
    @Expose
    private String key;
    @Expose
    private Vector2 value;

    public Vector2Pair(String key, Vector2 value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Vector2 getValue() {
        return value;
    }

    public void setValue(Vector2 value) {
        this.value = value;
    }
}
