/*
 * Holds one String under a string key for the save data; only the @Expose key and value reach Gson
 * output, and setValue can change the value but never the key.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One saved String under its key.
 */
public class StringPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
