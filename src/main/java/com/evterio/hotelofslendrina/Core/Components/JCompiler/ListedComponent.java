/*
 * Pairs a menu path string with a JAVARuntime Color; both fields are public and mutable.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import JAVARuntime.Color;

public class ListedComponent {
	public String url;
	public Color color;
	
	public ListedComponent(String url, Color color){
		this.url = url;
		this.color = color;
	}
}
