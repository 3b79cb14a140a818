/*
 * Per-script state: source path, meta string and class name, plus lists of compiled classes and
 * compiler outputs, and status flags. JCompiler sets only the constructor fields, from a
 * dictionary entry.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import java.util.LinkedList;
import java.util.List;

public class JavaMetaInfo {
	public String filePath;
	public String meta;
	public List<CompiledClass> classes = new LinkedList<CompiledClass>();
	public List<CompilerOutput> compilerOutputs = new LinkedList<CompilerOutput>();
	public boolean compiled = false;
	public boolean compileErrors = false;
	public boolean deleted = false;
	public int lastTryQuantity = 0;
	public String className;
	public JavaMetaListener javaMetaListener;
	
	public JavaMetaInfo(String filePath, String meta, String className){
		this.filePath = filePath;
		this.meta = meta;
		this.className = className;
	}
}
