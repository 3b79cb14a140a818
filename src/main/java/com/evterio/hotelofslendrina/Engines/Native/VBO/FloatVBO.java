/*
 * Plain holder of one int handle and three boolean flags.
 */
package com.evterio.hotelofslendrina.Engines.Native.VBO;

public class FloatVBO {
    public boolean hasVBO = false;
    public int oglVBO;
    public boolean pendingVBOUpdate = false;
    public boolean enableVBO = true;
}
