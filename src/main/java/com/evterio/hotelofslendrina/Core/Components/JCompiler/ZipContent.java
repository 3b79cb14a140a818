/*
 * Pairs an internal path with a simulated path, collapsing // to / in the latter; a null
 * simulatedDir throws NullPointerException.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public class ZipContent {
	public String internalDir;
	public String simulatedDir;
	
	public ZipContent(String internalDir, String simulatedDir){
		this.internalDir =  internalDir;
		this.simulatedDir = simulatedDir.replace("//", "/");
	}
}
