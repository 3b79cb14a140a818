/*
 * Maps one original vertex index to its compact index within a part.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class PendingVertice {
    int newIndex;
    int originalIndex;
}
