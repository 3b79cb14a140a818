/*
 * Pairs two strings naming a compiled class file and its dex counterpart.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public class CompiledClass {
    public String classFile;
    public String dexFile;

    public CompiledClass(String classFile, String dexFile) {
        this.classFile = classFile;
        this.dexFile = dexFile;
    }

}
