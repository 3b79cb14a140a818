/*
 * One camera filter menu entry built by JCompiler.getFilters: class name, slash-separated menu
 * path, and the loaded Class.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public class ListedFilter {
	public String className;
	public String url;
	public Class classAddress;
	
	public ListedFilter(String className, String url, Class classAddress){
		this.className = className;
		this.url = url;
		this.classAddress = classAddress;
	}
}
