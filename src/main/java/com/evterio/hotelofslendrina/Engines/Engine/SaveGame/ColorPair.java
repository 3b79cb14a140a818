/*
 * A key and ColorINT pair kept in save data; @Expose marks both fields for Gson, and only the
 * value can change after construction.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;

import java.io.Serializable;

/**
 * One saved ColorINT under its key.
 */
public class ColorPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private ColorINT value;

    public ColorPair(String key, ColorINT value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public ColorINT getValue() {
        return value;
    }

    public void setValue(ColorINT value) {
        this.value = value;
    }
}
