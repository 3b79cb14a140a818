/*
 * Checked signal that a triangle would push a part past its bone limit.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class MaxBonesPerPartReachedException extends Exception {
}
