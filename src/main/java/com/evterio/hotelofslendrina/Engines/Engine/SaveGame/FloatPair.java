/*
 * Holds one float under a string key for the save data; Gson writes only the @Expose fields, and
 * setValue can replace the value while the key stays fixed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved float under its key.
 */
public class FloatPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private float value;

    public FloatPair(String key, float value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
