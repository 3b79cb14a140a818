/*
 * Public, mutable settings for a circular mask: center, length, rotation and smooth.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element;

public class CircularMaskOptions {
    public int centerX;
    public int centerY;
    public float length;
    public float rotation;
    public float smooth;
}
