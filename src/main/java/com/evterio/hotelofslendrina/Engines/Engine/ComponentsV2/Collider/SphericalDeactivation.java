/*
 * Keeps a compound collision shape limited to the triangle pairs near enabled target objects, and
 * puts pairs back when a target comes within range again. Each of the four static methods runs the
 * same two passes over caller-owned lists. The first pass removes from newComplexShape every pair
 * in totalPhysicsShapeList that has no vertex in range of any enabled target, and moves it to the
 * out list. The second pass re-adds each out-list pair that does have a vertex in range. The
 * variants differ only in the range (one fixed distance, or half the pair's triangleMagnitude
 * times a multiplier) and in whether vertices first get the offset and scale. Each returns the
 * incoming change flag, forced to true if any pair moved.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider;

import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.linearmath.Transform;
import com.bulletphysics.util.ObjectArrayList;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * Declared abstract and holds only static methods, so callers use it without an instance and keep
 * all state in the lists they pass in.
 */
public abstract class SphericalDeactivation {
    /**
     * Uses one fixed distance for every pair and tests vertices after mapping them with the offset
     * and scale. The code moves pairs it removes from newComplexShape into
     * sphericalDeactivationOutPhysicsShapeList, and pairs it re-adds into totalPhysicsShapeList.
     * sdShapesRemove and sphericalReActivationShapes serve only as scratch queues and are emptied
     * again before a normal return.
     */
    public static boolean fixed(float sphericalFixedDistance, CompoundShape newComplexShape, boolean physicsOptimizationMadeChanges, ObjectArrayList<Target> sphericalGameObjectsLinked, ObjectArrayList<ColliderPair> totalPhysicsShapeList, Vector3 sphericalDeactivationPosOffSet, Vector3 sphericalDeactivationScaleOffSet, ObjectArrayList<ColliderPair> sdShapesRemove, ObjectArrayList<ColliderPair> sphericalDeactivationOutPhysicsShapeList, Transform identityTransform, ObjectArrayList<ColliderPair> sphericalReActivationShapes) {
        // A null offset or scale is replaced by a local Vector3() or Vector3(1f). Reassigning the
        // parameter does not change the caller's reference, so a fresh default is built on every
        // call that passes null.
        if (sphericalDeactivationPosOffSet == null) {
            sphericalDeactivationPosOffSet = new Vector3();
        }
        if (sphericalDeactivationScaleOffSet == null) {
            sphericalDeactivationScaleOffSet = new Vector3(1f);
        }
        // Local copy of the incoming flag that is only ever set to true, so the result is the
        // input ORed with whether this call moved any pair.
        boolean physicsOptimizationMadeChanges_ = physicsOptimizationMadeChanges;
        // A NullPointerException in this pass (for example from a null pair, vertex or target) is
        // swallowed and ends the pass early. Later pairs then go untested, but the list cleanup
        // after the catch still runs.
        try {
            for (int i=0; i < totalPhysicsShapeList.size();i++) {
                ColliderPair subShape = totalPhysicsShapeList.getQuick(i);
                // Each vertex is mapped below per component as (offset + vertex) * scale, with the
                // offset added before scaling. For example, offset (1,0,0), scale (2,2,2) and
                // vertex (3,1,0) give ((1+3)*2, (0+1)*2, (0+0)*2) = (8,2,0).
                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                //in Global Coordinates
                Vector3 gp0Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v0.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v0.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v0.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp1Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v1.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v1.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v1.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp2Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v2.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v2.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v2.getZ()) * sphericalDeactivationScaleOffSet.getZ());

                // A pair stays only if some enabled target is within range of at least one of its
                // three mapped vertices. With an empty target list, or with every target disabled,
                // this flag stays true and every pair is removed.
                boolean deactivate = true;
                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    // Disabled targets are skipped entirely, so they neither keep a pair in the
                    // shape nor bring one back.
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = gp0Tmp.sqrtDistance(tarPos);
                        // The test is inclusive: a sqrtDistance result exactly equal to
                        // sphericalFixedDistance keeps the pair. The break leaves the target loop
                        // at the first hit, because one close vertex is enough.
                        if (distance <= sphericalFixedDistance) {
                            deactivate = false;
                            break;
                        }
                        distance = gp1Tmp.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            deactivate = false;
                            break;
                        }
                        distance = gp2Tmp.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            deactivate = false;
                            break;
                        }
                    }
                }
                if (deactivate) {
                    // The pair leaves the compound shape at once but is only queued for removal
                    // from totalPhysicsShapeList. Deleting from the list being walked by index
                    // would shift later entries down and skip one.
                    newComplexShape.removeChildShape(subShape.getShape());
                    sdShapesRemove.add(subShape);
                    sphericalDeactivationOutPhysicsShapeList.add(subShape);
                    physicsOptimizationMadeChanges_ = true;
                }
            }
        }catch (NullPointerException e){

        }
        // Queued pairs are removed only after the walk, and then sdShapesRemove is cleared for the
        // next call. This order must stay: clearing first would leave the removed pairs in
        // totalPhysicsShapeList.
        totalPhysicsShapeList.removeAll(sdShapesRemove);
        sdShapesRemove.clear();

        // The restore pass walks every out-of-shape pair, including ones moved there just above.
        // It brings back any pair with a mapped vertex in range of an enabled target. A swallowed
        // NullPointerException ends it the same way as the first pass.
        try {
            for (int i=0; i < sphericalDeactivationOutPhysicsShapeList.size();i++) {
                ColliderPair subShape = sphericalDeactivationOutPhysicsShapeList.getQuick(i);
                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                //in Global Coordinates
                Vector3 gp0Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v0.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v0.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v0.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp1Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v1.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v1.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v1.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp2Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v2.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v2.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v2.getZ()) * sphericalDeactivationScaleOffSet.getZ());

                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = gp0Tmp.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            // The pair is re-added with the caller's identityTransform and
                            // appended to totalPhysicsShapeList, which this loop does not walk.
                            // The break makes each visit re-add the pair at most once, even if
                            // several vertices or targets qualify.
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            // Queued rather than removed from the out list here, so the
                            // index-based walk over that list stays aligned.
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges_ = true;
                            break;
                        }
                        // All three vertex branches do the identical re-add. Keep them in step
                        // when changing one.
                        distance = gp1Tmp.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges_ = true;
                            break;
                        }
                        distance = gp2Tmp.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges_ = true;
                            break;
                        }
                    }
                }
            }
        }catch (NullPointerException e){

        }
        // Re-activated pairs leave the out list only now, after its walk. The scratch list is then
        // emptied so the next call starts with it empty.
        sphericalDeactivationOutPhysicsShapeList.removeAll(sphericalReActivationShapes);
        sphericalReActivationShapes.clear();

        // True if the caller passed true or either pass moved at least one pair.
        return physicsOptimizationMadeChanges_;
    }

    /**
     * Same two passes as fixed, but vertices are compared in their stored coordinates. The offset
     * and scale are defaulted but never read. The incoming flag parameter itself is set and
     * returned instead of a local copy.
     */
    public static boolean fixedNonPositionScale(float sphericalFixedDistance, CompoundShape newComplexShape, boolean physicsOptimizationMadeChanges, ObjectArrayList<Target> sphericalGameObjectsLinked, ObjectArrayList<ColliderPair> totalPhysicsShapeList, Vector3 sphericalDeactivationPosOffSet, Vector3 sphericalDeactivationScaleOffSet, ObjectArrayList<ColliderPair> sdShapesRemove, ObjectArrayList<ColliderPair> sphericalDeactivationOutPhysicsShapeList, Transform identityTransform, ObjectArrayList<ColliderPair> sphericalReActivationShapes) {
        // These defaults have no effect on the result, because no later line in this method reads
        // the offset or scale.
        if (sphericalDeactivationPosOffSet == null) {
            sphericalDeactivationPosOffSet = new Vector3();
        }
        if (sphericalDeactivationScaleOffSet == null) {
            sphericalDeactivationScaleOffSet = new Vector3(1f);
        }
        try {
            for (int i=0; i < totalPhysicsShapeList.size();i++) {
                ColliderPair subShape = totalPhysicsShapeList.getQuick(i);
                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                // Same keep-or-remove rule as fixed, minus the mapping. For example, a vertex
                // stored at (3,1,0) is tested at (3,1,0) even when the offset is (1,0,0).
                boolean deactivate = true;
                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = v0.sqrtDistance(tarPos);
                        // Inclusive comparison against the fixed distance, so a result equal to
                        // sphericalFixedDistance keeps the pair.
                        if (distance <= sphericalFixedDistance) {
                            deactivate = false;
                            break;
                        }
                        distance = v1.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            deactivate = false;
                            break;
                        }
                        distance = v2.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            deactivate = false;
                            break;
                        }
                    }
                }
                if (deactivate) {
                    // The pair is taken out of the shape now, and out of totalPhysicsShapeList
                    // only after the loop, for the same index reason as in fixed.
                    newComplexShape.removeChildShape(subShape.getShape());
                    sdShapesRemove.add(subShape);
                    sphericalDeactivationOutPhysicsShapeList.add(subShape);
                    physicsOptimizationMadeChanges = true;
                }
            }
        }catch (NullPointerException e){

        }
        // Deferred removal followed by clear, in the same order and for the same reason as in
        // fixed.
        totalPhysicsShapeList.removeAll(sdShapesRemove);
        sdShapesRemove.clear();

        try {
            // Restore pass over the out list using stored coordinates, so it matches the first
            // pass of this method rather than fixed.
            for (int i=0; i < sphericalDeactivationOutPhysicsShapeList.size();i++) {
                ColliderPair subShape = sphericalDeactivationOutPhysicsShapeList.getQuick(i);
                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = v0.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            // Re-add, record and flag the pair. The break stops further targets
                            // from adding it a second time on this visit.
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                        distance = v1.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                        distance = v2.sqrtDistance(tarPos);
                        if (distance <= sphericalFixedDistance) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                    }
                }
            }
        }catch (NullPointerException e){

        }
        // The out list loses re-activated pairs only after its walk ends, then the scratch list is
        // emptied.
        sphericalDeactivationOutPhysicsShapeList.removeAll(sphericalReActivationShapes);
        sphericalReActivationShapes.clear();

        return physicsOptimizationMadeChanges;
    }

    /**
     * Same two passes as fixed, with mapped vertices, but the range is computed per pair as half
     * its triangleMagnitude times sphericalMagnitudeMulti. Larger triangles therefore stay active
     * from farther away.
     */
    public static boolean magnitude(float sphericalMagnitudeMulti, CompoundShape newComplexShape, boolean physicsOptimizationMadeChanges, ObjectArrayList<Target> sphericalGameObjectsLinked, ObjectArrayList<ColliderPair> totalPhysicsShapeList, Vector3 sphericalDeactivationPosOffSet, Vector3 sphericalDeactivationScaleOffSet, ObjectArrayList<ColliderPair> sdShapesRemove, ObjectArrayList<ColliderPair> sphericalDeactivationOutPhysicsShapeList, Transform identityTransform, ObjectArrayList<ColliderPair> sphericalReActivationShapes) {
        if (sphericalDeactivationPosOffSet == null) {
            sphericalDeactivationPosOffSet = new Vector3();
        }
        if (sphericalDeactivationScaleOffSet == null) {
            // The offset and scale defaults are needed here, because the mapping below reads both.
            sphericalDeactivationScaleOffSet = new Vector3(1f);
        }
        Vector3 triangleCenter = new Vector3();
        try {
            for (int i=0; i < totalPhysicsShapeList.size();i++) {
                ColliderPair subShape = totalPhysicsShapeList.getQuick(i);
                // For example, triangleMagnitude 4 and multiplier 1.5 give radius (4/2)*1.5 = 3. A
                // target whose sqrtDistance result to any mapped vertex is 3 or less keeps the
                // pair.
                float triangleRadius = (subShape.triangleMagnitude/2f) * sphericalMagnitudeMulti;

                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                //in Global Coordinates
                Vector3 gp0Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v0.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v0.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v0.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp1Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v1.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v1.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v1.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp2Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v2.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v2.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v2.getZ()) * sphericalDeactivationScaleOffSet.getZ());

                boolean deactivate = true;
                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = gp0Tmp.sqrtDistance(tarPos);
                        // The per-pair radius takes the place of the fixed distance. The
                        // comparison stays inclusive, and the rest of the test matches fixed.
                        if (distance <= triangleRadius) {
                            deactivate = false;
                            break;
                        }
                        distance = gp1Tmp.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            deactivate = false;
                            break;
                        }
                        distance = gp2Tmp.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            deactivate = false;
                            break;
                        }
                    }
                }
                // No enabled target reached any vertex within this pair's radius, so the pair is
                // removed from the shape and queued.
                if (deactivate) {
                    newComplexShape.removeChildShape(subShape.getShape());
                    sdShapesRemove.add(subShape);
                    sphericalDeactivationOutPhysicsShapeList.add(subShape);
                    physicsOptimizationMadeChanges = true;
                }
            }
        }catch (NullPointerException e){

        }
        // Apply the queued removals only after the walk, then clear the queue.
        totalPhysicsShapeList.removeAll(sdShapesRemove);
        sdShapesRemove.clear();

        try {
            for (int i=0; i < sphericalDeactivationOutPhysicsShapeList.size();i++) {
                ColliderPair subShape = sphericalDeactivationOutPhysicsShapeList.getQuick(i);
                // The radius is recomputed from each out-list pair, so restoring uses the same
                // per-pair range and multiplier as removing.
                float triangleRadius = (subShape.triangleMagnitude/2f) * sphericalMagnitudeMulti;

                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                //in Global Coordinates
                Vector3 gp0Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v0.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v0.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v0.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp1Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v1.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v1.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v1.getZ()) * sphericalDeactivationScaleOffSet.getZ());
                Vector3 gp2Tmp = new Vector3((sphericalDeactivationPosOffSet.getX() + v2.getX()) * sphericalDeactivationScaleOffSet.getX(), (sphericalDeactivationPosOffSet.getY() + v2.getY()) * sphericalDeactivationScaleOffSet.getY(), (sphericalDeactivationPosOffSet.getZ() + v2.getZ()) * sphericalDeactivationScaleOffSet.getZ());

                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = gp0Tmp.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            // Same re-add as in fixed. A pair comes back once any enabled target
                            // is within its own radius of one mapped vertex.
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                        distance = gp1Tmp.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                        distance = gp2Tmp.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                    }
                }
            }
        }catch (NullPointerException e){

        }
        // Re-activated pairs leave the out list after the walk, and the scratch queue is emptied.
        sphericalDeactivationOutPhysicsShapeList.removeAll(sphericalReActivationShapes);
        sphericalReActivationShapes.clear();

        // Returns the incoming flag, which was set to true if either pass moved a pair.
        return physicsOptimizationMadeChanges;
    }

    /**
     * Per-pair radius as in magnitude, with vertices in stored coordinates as in
     * fixedNonPositionScale. The offset and scale defaults are again not read by any test.
     */
    public static boolean magnitudeNonPositionScale(float sphericalMagnitudeMulti, CompoundShape newComplexShape, boolean physicsOptimizationMadeChanges, ObjectArrayList<Target> sphericalGameObjectsLinked, ObjectArrayList<ColliderPair> totalPhysicsShapeList, Vector3 sphericalDeactivationPosOffSet, Vector3 sphericalDeactivationScaleOffSet, ObjectArrayList<ColliderPair> sdShapesRemove, ObjectArrayList<ColliderPair> sphericalDeactivationOutPhysicsShapeList, Transform identityTransform, ObjectArrayList<ColliderPair> sphericalReActivationShapes) {
        if (sphericalDeactivationPosOffSet == null) {
            sphericalDeactivationPosOffSet = new Vector3();
        }
        if (sphericalDeactivationScaleOffSet == null) {
            sphericalDeactivationScaleOffSet = new Vector3(1f);
        }
        try {
            for (int i=0; i < totalPhysicsShapeList.size();i++) {
                ColliderPair subShape = totalPhysicsShapeList.getQuick(i);
                // The same radius formula as magnitude: with triangleMagnitude 4 and multiplier
                // 1.5 the radius is 3, compared against stored vertex positions.
                float triangleRadius = (subShape.triangleMagnitude/2f) * sphericalMagnitudeMulti;

                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                boolean deactivate = true;
                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = v0.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            deactivate = false;
                            break;
                        }
                        distance = v1.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            deactivate = false;
                            break;
                        }
                        distance = v2.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            deactivate = false;
                            break;
                        }
                    }
                }
                if (deactivate) {
                    // The pair is removed from the shape immediately, and from
                    // totalPhysicsShapeList only after the loop ends.
                    newComplexShape.removeChildShape(subShape.getShape());
                    sdShapesRemove.add(subShape);
                    sphericalDeactivationOutPhysicsShapeList.add(subShape);
                    physicsOptimizationMadeChanges = true;
                }
            }
        }catch (NullPointerException e){

        }
        // Deferred list removal, then clear, so sdShapesRemove is empty for the next call.
        totalPhysicsShapeList.removeAll(sdShapesRemove);
        sdShapesRemove.clear();

        try {
            for (int i=0; i < sphericalDeactivationOutPhysicsShapeList.size();i++) {
                ColliderPair subShape = sphericalDeactivationOutPhysicsShapeList.getQuick(i);
                // The per-pair radius is recomputed for the restore test, so one pair uses the
                // same range in both passes.
                float triangleRadius = (subShape.triangleMagnitude/2f) * sphericalMagnitudeMulti;

                Vector3 v0 = subShape.v0;
                Vector3 v1 = subShape.v1;
                Vector3 v2 = subShape.v2;

                for (int j = 0; j < sphericalGameObjectsLinked.size(); j++) {
                    Target tar = sphericalGameObjectsLinked.getQuick(j);
                    if (ObjectUtils.isEnabled(tar.gameObject)) {
                        Vector3 tarPos = tar.gameObject.transform.getGlobalPosition();
                        float distance = v0.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            // Re-add and record the pair, then break so it is added once per visit
                            // at most.
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                        distance = v1.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                        distance = v2.sqrtDistance(tarPos);
                        if (distance <= triangleRadius) {
                            newComplexShape.addChildShape(identityTransform, subShape.getShape());
                            sphericalReActivationShapes.add(subShape);
                            totalPhysicsShapeList.add(subShape);
                            physicsOptimizationMadeChanges = true;
                            break;
                        }
                    }
                }
            }
        }catch (NullPointerException e){

        }
        // Re-activated pairs are dropped from the out list only after its walk, then the scratch
        // list is cleared.
        sphericalDeactivationOutPhysicsShapeList.removeAll(sphericalReActivationShapes);
        sphericalReActivationShapes.clear();

        // True if the caller passed true or either pass moved a pair.
        return physicsOptimizationMadeChanges;
    }
}
