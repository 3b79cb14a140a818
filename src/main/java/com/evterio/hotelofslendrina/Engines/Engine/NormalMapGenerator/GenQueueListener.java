/*
 * Receives the request's user value, source texture and ".nm" file name when a job completes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NormalMapGenerator;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

public interface GenQueueListener {
    void onFinish(Object userData, TextureInstance original, String fileName);
}
