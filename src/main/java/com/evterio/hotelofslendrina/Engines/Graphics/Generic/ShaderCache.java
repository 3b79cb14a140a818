/*
 * Holds the last material id and 4x4 matrices sent; RenderPass recreates it on each compile.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Generic;

public class ShaderCache
{
    public int lastSentMatID = -999494;
    public final float lastSentProjectionMatrix[] = new float[16];
    public final float lastSentViewMatrix[] = new float[16];
}
