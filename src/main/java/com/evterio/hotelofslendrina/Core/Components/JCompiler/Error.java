/*
 * Compiler output flagged as an error by passing true to CompilerOutput, with text and line set
 * directly. Both string forms put "Error " before the parent's text.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public class Error extends CompilerOutput{
    public Error()
    {
        super(true);
    }
    public Error(String text, int line)
    {
        super(true);
        this.text = text;
        this.line = line;
    }
    public String toString(){
        return "Error " + super.toString();
    }
    public String toTipString(){
        return "Error " + super.toTipString();
    }
}
