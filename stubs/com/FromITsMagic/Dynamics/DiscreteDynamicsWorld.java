/*
 * Stand-in for the DiscreteDynamicsWorld of the private jbullet fork that the physics code imports, which no registry
 * serves. On top of the served world: bounds of every object (not only active ones) can be
 * refreshed on each step, actions can run in parallel, the dispatcher is the layer-aware one, and
 * rays tell layer-aware callbacks which shape, compound children included, they hit.
 */
package com.FromITsMagic.Dynamics;

import com.FromITsMagic.Dispatch.CollisionDispatcher;
import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.linearmath.AabbUtil2;
import com.bulletphysics.linearmath.Transform;

import java.util.stream.IntStream;

import javax.vecmath.Vector3f;

/**
 * World with two switches: updateAabbs can refresh the bounds of every listed object, and
 * updateActions can run the actions on a parallel stream. Rays with this package's layer-aware
 * callbacks walk the objects directly, skip any that are filtered out or whose bounds the ray
 * misses, stop once the closest hit fraction reaches 0, and test each compound child on its own,
 * telling the callback which shape is under test.
 */
public class DiscreteDynamicsWorld extends com.bulletphysics.dynamics.DiscreteDynamicsWorld {
    private boolean updateAABBsEveryStep;
    private boolean parallelActions;

    public DiscreteDynamicsWorld(Dispatcher dispatcher, BroadphaseInterface pairCache, ConstraintSolver constraintSolver, CollisionConfiguration collisionConfiguration) {
        super(dispatcher, pairCache, constraintSolver, collisionConfiguration);
    }

    public void setUpdateAABBsEveryStep(boolean updateAABBsEveryStep) {
        this.updateAABBsEveryStep = updateAABBsEveryStep;
    }

    public void setParallelActions(boolean parallelActions) {
        this.parallelActions = parallelActions;
    }

    @Override
    public CollisionDispatcher getDispatcher() {
        return (CollisionDispatcher) super.getDispatcher();
    }

    @Override
    public void updateAabbs() {
        if (!updateAABBsEveryStep) {
            super.updateAabbs();
            return;
        }
        for (int i = 0; i < collisionObjects.size(); i++) {
            updateSingleAabb(collisionObjects.getQuick(i));
        }
    }

    @Override
    public void updateActions(final float timeStep) {
        if (!parallelActions) {
            super.updateActions(timeStep);
            return;
        }
        IntStream.range(0, getNumActions()).parallel().forEach(i -> getAction(i).updateAction(this, timeStep));
    }

    @Override
    public void rayTest(Vector3f rayFromWorld, Vector3f rayToWorld, com.bulletphysics.collision.dispatch.CollisionWorld.RayResultCallback resultCallback) {
        if (!(resultCallback instanceof com.FromITsMagic.Dispatch.CollisionWorld.RayResultCallback)) {
            super.rayTest(rayFromWorld, rayToWorld, resultCallback);
            return;
        }
        com.FromITsMagic.Dispatch.CollisionWorld.RayResultCallback callback = (com.FromITsMagic.Dispatch.CollisionWorld.RayResultCallback) resultCallback;

        Transform from = new Transform();
        from.setIdentity();
        from.origin.set(rayFromWorld);
        Transform to = new Transform();
        to.setIdentity();
        to.origin.set(rayToWorld);

        Transform objectTransform = new Transform();
        Transform childTransform = new Transform();
        Vector3f aabbMin = new Vector3f(), aabbMax = new Vector3f(), hitNormal = new Vector3f();
        float[] hitLambda = new float[1];
        for (int i = 0; i < collisionObjects.size() && callback.closestHitFraction > 0f; i++) {
            CollisionObject object = collisionObjects.getQuick(i);
            if (object.getBroadphaseHandle() == null || !callback.needsCollision(object.getBroadphaseHandle())) {
                continue;
            }
            CollisionShape shape = object.getCollisionShape();
            object.getWorldTransform(objectTransform);
            // Objects whose bounds the ray misses, or meets beyond the closest hit, are skipped.
            shape.getAabb(objectTransform, aabbMin, aabbMax);
            hitLambda[0] = callback.closestHitFraction;
            if (!AabbUtil2.rayAabb(rayFromWorld, rayToWorld, aabbMin, aabbMax, hitLambda, hitNormal)) {
                continue;
            }
            if (shape instanceof CompoundShape) {
                CompoundShape compound = (CompoundShape) shape;
                for (int c = 0; c < compound.getNumChildShapes(); c++) {
                    compound.getChildTransform(c, childTransform);
                    childTransform.mul(objectTransform, childTransform);
                    callback.setTestedShape(compound.getChildShape(c));
                    rayTestSingle(from, to, object, compound.getChildShape(c), childTransform, callback);
                }
            } else {
                callback.setTestedShape(shape);
                rayTestSingle(from, to, object, shape, objectTransform, callback);
            }
        }
        // With this cleared, results reported after the call carry a null shape rather than the
        // last one tested.
        callback.setTestedShape(null);
    }
}
