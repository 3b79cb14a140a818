/*
 * A mutable record of one compiler message; the kind is fixed in the constructor, and the caller
 * fills in text and line afterwards.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

/**
 * One message of a compile: its text, the line it points at, and whether it is an error
 * (otherwise a warning).
 */
public class CompilerOutput {
    public String text;
    public int line;
    public boolean error;

    public CompilerOutput(boolean error) {
        this.error = error;
    }

    /**
     * For example "line 12: ';' expected".
     */
    public String toString() {
        return "line " + line + ": " + text;
    }

    /**
     * The short form for a tip: only the text.
     */
    public String toTipString() {
        // String.valueOf turns a null text into the word "null" instead of returning a null
        // reference.
        return String.valueOf(text);
    }
}
