/*
 * Deprecated per-frame lifecycle contract for version 1 components: update, clone, disabling and
 * teardown, each given the engine and the Android context.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;

@Deprecated
public interface ComponentInterface {
    public abstract void update(Engine engine, Context context);
    public abstract Object clone();
    public abstract void turnGarbage(Engine engine,Context context);
    public abstract void disableComponent(Engine engine,Context context);
}
