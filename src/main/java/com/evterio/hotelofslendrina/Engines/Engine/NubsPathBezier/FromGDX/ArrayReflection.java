/*
 * Thin static wrappers that forward array creation, length, element reads and element writes to
 * java.lang.reflect.Array, so arrays whose component type is only known at runtime can be handled.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NubsPathBezier.FromGDX;

public final class ArrayReflection {

    public static Object newInstance(final Class componentType, int size) {
        return java.lang.reflect.Array.newInstance(componentType, size);
    }

    public static int getLength(Object array) {
        return java.lang.reflect.Array.getLength(array);
    }

    /**
     * Primitive elements come back boxed, as java.lang.reflect.Array.get returns them.
     */
    public static Object get(Object array, int index) {
        return java.lang.reflect.Array.get(array, index);
    }

    public static void set(Object array, int index, Object value) {
        java.lang.reflect.Array.set(array, index, value);
    }

}
