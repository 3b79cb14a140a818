/*
 * Callback interface whose one method, loadWord, receives a World instance.
 */
package com.evterio.hotelofslendrina.Engines.Engine;

import com.evterio.hotelofslendrina.Engines.Engine.World.World;

public interface EngineCallbacks {
    void loadWord(World world);
}
