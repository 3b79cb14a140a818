/*
 * Empty class whose instances LayerReference holds weakly; it declares no members.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Layers;

public class Layer {
}
