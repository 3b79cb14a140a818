/*
 * Declares a single callback, onWorldChange, for reacting to world changes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

public interface WorldListener {

    void onWorldChange();

}
