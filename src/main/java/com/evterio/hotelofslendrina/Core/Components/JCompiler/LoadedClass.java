/*
 * Links a class loaded by JCompiler to its short name, which searches compare exactly, and to its
 * script meta info; equals is not overridden.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public class LoadedClass {
	public JavaMetaInfo javaMetaInfo;
	public String className;
	public Class classAddress;

	public LoadedClass(JavaMetaInfo javaMetaInfo, String className, Class classAddress){
		this.javaMetaInfo = javaMetaInfo;
		this.className = className;
		this.classAddress = classAddress;
	}
}
