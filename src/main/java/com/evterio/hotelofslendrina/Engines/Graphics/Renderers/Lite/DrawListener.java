/*
 * Callback interface that takes a shader binder and returns a boolean material filter result.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers.Lite;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;

public interface DrawListener {

    boolean filterMaterial(ShaderBinder binder);
}
