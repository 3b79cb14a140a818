/*
 * Listener that RendererConfigs calls after it sets shader precision on surface creation.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders;

public interface OnConfigsGetted {
    void onLoaded();
}
