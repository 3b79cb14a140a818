/*
 * Keeps LightConfig slots created lazily by index for reuse, plus the light count from the last
 * frame.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

public class GLCache
{
    public int lastFrameLightCount;
    private LightConfig[] lights;

    public GLCache()
    {
        lastFrameLightCount = 0;
        lights = new LightConfig[10];
    }

    public LightConfig getLight(int ind)
    {
        if(ind >= lights.length)
            lights = new LightConfig[ind + 1];
        if(lights[ind] == null)
            lights[ind] = new LightConfig();
        return lights[ind];
    }
}
