/*
 * Wraps one integer location; the constructor always replaces the -1 default.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

public class AttributeSet {
    public int loc = -1;

    public AttributeSet(int loc) {
        this.loc = loc;
    }
}
