/*
 * Build record: an original triangle index and its three original vertex indices.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class PendingTriangle {
    int tri;
    int v0,v1,v2;
}
