/*
 * Expresses an object's position, any world position, or its forward direction in the space of the
 * object's masterParent, by multiplying with the inverse of that parent's transform matrix.
 * Scratch matrices are held per thread, so calls from different threads do not overwrite each
 * other's intermediate results and no matrix is allocated per call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PhysicsConstraint;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class ConstraintUtils {
    private static final ThreadLocal<Matrix4> inverseParentMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Matrix4> myGlobalMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Matrix4> myHierarchyMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    /**
     * The object's global matrix, multiplied by the inverted master-parent matrix, gives the
     * object's matrix relative to that parent; only its translation is written to out.
     */
    public static void calculateHierarchyPosition(Vector3 out, GameObject object) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();
        Matrix4 myHierarchyMatrix = myHierarchyMatrixTL.get();

        inverseParentMatrix.setTransform(object.masterParent.transform, true, true, false);
        inverseParentMatrix.invertLocal();
        object.transform.getGlobalMatrix(myGlobalMatrix);
        inverseParentMatrix.multQuick(myGlobalMatrix, myHierarchyMatrix);

        myHierarchyMatrix.toTranslationVector(out);
    }

    /**
     * The output is the third argument here, unlike the other two methods; the same vector may be
     * passed as position and out.
     */
    public static void convertToHierarchyPosition(Vector3 position, GameObject object, Vector3 out) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        inverseParentMatrix.setTransform(object.masterParent.transform, true, true, false);
        inverseParentMatrix.invertLocal();
        inverseParentMatrix.multQuick(position, out);
    }

    /**
     * Passes false as the first setTransform flag, unlike the position methods, before
     * transforming the forward vector; the result is normalized to unit length.
     */
    public static void calculateHierarchyForward(Vector3 out, GameObject object) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();

        inverseParentMatrix.setTransform(object.masterParent.transform, false, true, false);
        inverseParentMatrix.invertLocal();
        inverseParentMatrix.multQuick(object.transform.forwardX(), object.transform.forwardY(), object.transform.forwardZ(), out);
        out.normalizeLocal();
    }
}
