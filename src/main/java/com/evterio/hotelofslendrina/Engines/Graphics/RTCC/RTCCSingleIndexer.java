/*
 * Holds a single line index, -1 until something assigns it.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RTCC;

public class RTCCSingleIndexer {
	public int line = -1;
}
