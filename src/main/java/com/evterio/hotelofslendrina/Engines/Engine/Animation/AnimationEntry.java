/*
 * Plain saved data for one animation; speed starts at 1 and loop at true, which are the values an
 * entry keeps when its file leaves them out.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Animation;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One animation an AnimationPlayer can play: its name, its file in the project, the playback
 * speed and whether it loops.
 */
public class AnimationEntry implements Serializable {
    @Expose
    public String name;
    @Expose
    public String file;
    @Expose
    public float speed = 1f;
    @Expose
    public boolean loop = true;

    public AnimationEntry() {
    }
}
