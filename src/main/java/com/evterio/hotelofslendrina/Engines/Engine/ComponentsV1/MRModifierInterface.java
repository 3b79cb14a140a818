/*
 * Deprecated per-frame update hook that receives the engine and the Android context.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;

@Deprecated
public interface MRModifierInterface {
    public void update(Engine engine,Context context);
}
