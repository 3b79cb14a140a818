/*
 * Wraps one ClassInterface so the registry can hold an entry per type.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ClassInspector;

public class ClassInspectorEntry {

    public ClassInterface classInterface;

    public ClassInspectorEntry(ClassInterface classInterface) {
        this.classInterface = classInterface;
    }

}
