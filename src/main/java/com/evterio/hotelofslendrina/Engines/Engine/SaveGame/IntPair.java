/*
 * Holds one int under a string key for the save data; Gson writes only the @Expose fields, and the
 * key stays fixed once the pair is built.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved int under its key.
 */
public class IntPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private int value;

    public IntPair(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
