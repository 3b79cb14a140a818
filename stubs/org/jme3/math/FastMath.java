/*
 * Small stand-in for the engine's private copy of jME's math (org.jme3.math), which no registry
 * serves under this package: own code with only the members the engine calls.
 */
package org.jme3.math;

public final class FastMath {
    private FastMath() {
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }
}
