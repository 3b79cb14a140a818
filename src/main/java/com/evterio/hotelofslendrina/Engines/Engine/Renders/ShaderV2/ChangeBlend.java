/*
 * Callback, held by ShaderRequests, that sets a blend mode given an Android Context.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2;

import android.content.Context;

public interface ChangeBlend {

    void SetBlendMode(Context context);

}
