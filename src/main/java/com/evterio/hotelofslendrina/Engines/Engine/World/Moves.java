package com.evterio.hotelofslendrina.Engines.Engine.World;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * A queued reparenting: object o goes under newParent (null: to the world's top level).
 */
public class Moves {
    public final GameObject o;
    public final GameObject newParent;

    public Moves(GameObject o, GameObject newParent) {
        this.o = o;
        this.newParent = newParent;
    }
}
