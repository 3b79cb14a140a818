package com.evterio.hotelofslendrina.Engines.Engine.ClassInspector;

/**
 * Whatever a ClassInterface is working for (the object whose field is inspected); passed through
 * to every call untouched.
 */
public interface UserPointer {
}
