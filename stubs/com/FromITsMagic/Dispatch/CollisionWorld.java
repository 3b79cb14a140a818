/*
 * Stand-in for the ray types nested in the CollisionWorld of the private jbullet fork that the physics code imports,
 * which no registry serves. Its rays filter objects by physics layer and report the shape that
 * was hit; the shape is the one the world (com.FromITsMagic.Dynamics.DiscreteDynamicsWorld) was
 * testing when the hit came in.
 */
package com.FromITsMagic.Dispatch;

import com.FromITsMagic.Layers.Layer;
import com.FromITsMagic.Layers.LayersController;
import com.FromITsMagic.Utils.CollisionObjects;
import com.bulletphysics.collision.broadphase.BroadphaseProxy;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.Transform;

import javax.vecmath.Vector3f;

public final class CollisionWorld {
    private CollisionWorld() {
    }

    public static class LocalRayResult extends com.bulletphysics.collision.dispatch.CollisionWorld.LocalRayResult {
        public CollisionShape collisionShape;

        public LocalRayResult(com.bulletphysics.collision.dispatch.CollisionWorld.LocalRayResult result, CollisionShape collisionShape) {
            super(result.collisionObject, result.localShapeInfo, result.hitNormalLocal, result.hitFraction);
            this.collisionShape = collisionShape;
        }
    }

    public abstract static class RayResultCallback extends com.bulletphysics.collision.dispatch.CollisionWorld.RayResultCallback {
        /** Layer of the ray; objects on layers it ignores are not hit. */
        public Layer layer;
        public LayersController layersController;
        /** Shape of the closest hit. */
        public CollisionShape collisionShape;
        private CollisionShape testedShape;

        public void set(Layer layer, LayersController layersController, com.bulletphysics.collision.dispatch.CollisionWorld world) {
            this.layer = layer;
            this.layersController = layersController;
        }

        /** Called by the world before it tests the ray against one shape. */
        public void setTestedShape(CollisionShape shape) {
            this.testedShape = shape;
        }

        @Override
        public boolean needsCollision(BroadphaseProxy proxy0) {
            if (!super.needsCollision(proxy0)) {
                return false;
            }
            if (layersController == null) {
                return true;
            }
            return layersController.needsCollision(layer, CollisionObjects.getCollisionLayer((CollisionObject) proxy0.clientObject));
        }

        @Override
        public final float addSingleResult(com.bulletphysics.collision.dispatch.CollisionWorld.LocalRayResult rayResult, boolean normalInWorldSpace) {
            return addSingleResult(new LocalRayResult(rayResult, testedShape), normalInWorldSpace);
        }

        public abstract float addSingleResult(LocalRayResult rayResult, boolean normalInWorldSpace);
    }

    /**
     * Keeps the nearest hit, with its point and world normal.
     */
    public static class ClosestRayResultCallback extends RayResultCallback {
        public final Vector3f rayFromWorld = new Vector3f();
        public final Vector3f rayToWorld = new Vector3f();
        public final Vector3f hitNormalWorld = new Vector3f();
        public final Vector3f hitPointWorld = new Vector3f();

        public ClosestRayResultCallback(Vector3f rayFromWorld, Vector3f rayToWorld) {
            this.rayFromWorld.set(rayFromWorld);
            this.rayToWorld.set(rayToWorld);
        }

        /**
         * Sets new endpoints and forgets the previous hit, so one callback can serve many rays.
         */
        public void reset(Vector3f rayFromWorld, Vector3f rayToWorld) {
            this.rayFromWorld.set(rayFromWorld);
            this.rayToWorld.set(rayToWorld);
            closestHitFraction = 1f;
            collisionObject = null;
            collisionShape = null;
            hitNormalWorld.set(0f, 0f, 0f);
            hitPointWorld.set(0f, 0f, 0f);
        }

        @Override
        public float addSingleResult(LocalRayResult rayResult, boolean normalInWorldSpace) {
            closestHitFraction = rayResult.hitFraction;
            collisionObject = rayResult.collisionObject;
            collisionShape = rayResult.collisionShape;

            hitNormalWorld.set(rayResult.hitNormalLocal);
            if (!normalInWorldSpace) {
                collisionObject.getWorldTransform(new Transform()).basis.transform(hitNormalWorld);
            }
            hitPointWorld.interpolate(rayFromWorld, rayToWorld, rayResult.hitFraction);
            return rayResult.hitFraction;
        }
    }
}
