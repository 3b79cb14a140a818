/*
 * Stand-in for the CompoundShape of the private jbullet fork that the physics code imports, which no registry serves:
 * the served CompoundShape plus clear().
 */
package com.FromITsMagic.Shapes;

public class CompoundShape extends com.bulletphysics.collision.shapes.CompoundShape {

    /**
     * Removes every child shape.
     */
    public void clear() {
        while (getNumChildShapes() > 0) {
            removeChildShape(getChildShape(getNumChildShapes() - 1));
        }
        recalculateLocalAabb();
    }
}
