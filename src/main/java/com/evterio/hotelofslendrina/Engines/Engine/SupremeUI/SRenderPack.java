/*
 * An empty class with no fields or methods.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI;

public class SRenderPack{
}
