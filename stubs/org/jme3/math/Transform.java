/*
 * Small stand-in for the engine's private copy of jME's math (org.jme3.math), which no registry
 * serves under this package: own code with only the members the engine calls.
 */
package org.jme3.math;

/**
 * Translation, rotation and scale (scale 1 by default).
 */
public class Transform {
    private final Vector3f translation = new Vector3f();
    private final Quaternion rotation = new Quaternion();
    private final Vector3f scale = new Vector3f(1, 1, 1);

    public Vector3f getTranslation() {
        return translation;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public Vector3f getScale() {
        return scale;
    }
}
