/*
 * Immutable pair stored as given. Both references are final, so a queued move keeps the same two
 * objects until it is applied.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * A queued reparenting: object gameObject goes under newParent (null: to the world's top level).
 */
public class Moves {
    public final GameObject gameObject;
    public final GameObject newParent;

    public Moves(GameObject gameObject, GameObject newParent) {
        this.gameObject = gameObject;
        this.newParent = newParent;
    }
}
