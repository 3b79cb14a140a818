/*
 * Mutable holder that wraps a single integer id.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VAOS;

public class VBID {
    public int id;

    public VBID(int id) {
        this.id = id;
    }
}
