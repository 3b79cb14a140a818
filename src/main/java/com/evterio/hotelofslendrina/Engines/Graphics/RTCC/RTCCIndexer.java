/*
 * Holds three line indices, each -1 until something assigns it.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RTCC;

public class RTCCIndexer {
	public int startLine = -1;
	public int elseLine = -1;
	public int endLine = -1;
}
