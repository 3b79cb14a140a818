/*
 * Stand-in for ManifoldPoint.shapeA and shapeB of the private jbullet fork that the physics code imports, which no
 * registry serves. The served ManifoldPoint does not keep the shapes, so they are worked out from
 * the point: for a compound body, the child whose bounds lie nearest the local contact point.
 */
package com.FromITsMagic.Utils;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.linearmath.Transform;

import javax.vecmath.Vector3f;

public final class ContactShapes {
    private ContactShapes() {
    }

    /** Shape of the manifold's first body at the point. */
    public static CollisionShape shapeA(PersistentManifold manifold, ManifoldPoint point) {
        return shapeAt((CollisionObject) manifold.getBody0(), point.localPointA);
    }

    /** Shape of the manifold's second body at the point. */
    public static CollisionShape shapeB(PersistentManifold manifold, ManifoldPoint point) {
        return shapeAt((CollisionObject) manifold.getBody1(), point.localPointB);
    }

    private static CollisionShape shapeAt(CollisionObject object, Vector3f localPoint) {
        if (object == null) return null;
        CollisionShape shape = object.getCollisionShape();
        if (!(shape instanceof CompoundShape)) return shape;

        CompoundShape compound = (CompoundShape) shape;
        Transform childTransform = new Transform();
        Vector3f min = new Vector3f(), max = new Vector3f();
        CollisionShape best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < compound.getNumChildShapes(); i++) {
            CollisionShape child = compound.getChildShape(i);
            compound.getChildTransform(i, childTransform);
            child.getAabb(childTransform, min, max);
            float dx = Math.max(0f, Math.max(min.x - localPoint.x, localPoint.x - max.x));
            float dy = Math.max(0f, Math.max(min.y - localPoint.y, localPoint.y - max.y));
            float dz = Math.max(0f, Math.max(min.z - localPoint.z, localPoint.z - max.z));
            float distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }
}
