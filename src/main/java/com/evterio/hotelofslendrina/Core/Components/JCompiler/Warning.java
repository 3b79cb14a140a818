/*
 * A CompilerOutput that passes false to the superclass constructor and prefixes both text forms
 * with "Warning "; the two-argument constructor also sets the inherited text and line.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public class Warning extends CompilerOutput {

	public Warning() {
		super(false);
	}

	public Warning(String text, int line) {
		super(false);
		this.text = text;
		this.line = line;
	}
	
	@Override
	public String toString() {
		return "Warning " + super.toString();
	}
	
	@Override
	public String toTipString() {
		return "Warning " + super.toTipString();
	}
}
