/*
 * Holds one Quaternion under a string key for the save data. The constructor and setValue keep the
 * reference they are given, so later changes to that Quaternion show in the pair until it is
 * replaced.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;

import java.io.Serializable;

/**
 * One saved Quaternion under its key.
 */
public class QuaternionPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private Quaternion value;

    public QuaternionPair(String key, Quaternion value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Quaternion getValue() {
        return value;
    }

    public void setValue(Quaternion value) {
        this.value = value;
    }
}
