/*
 * Skins a mesh on the CPU by linear blend skinning. Each doSkinning call combines the bind shape
 * matrix with every joint matrix into a table indexed by joint index. When the mesh object has
 * changed, it copies the source positions, normals, joints and weights into float arrays. It then
 * blends each vertex with up to three joint transforms and copies the results into native Vector3
 * buffers, which getVertices and getNormals return. The per-vertex worker shares that table, the
 * float arrays and thread-local scratch vectors with doSkinning. setVertex only queues a mesh for
 * the next doSkinning, and clear drops the scratch state so the next doSkinning rebuilds it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.evterio.hotelofslendrina.Engines.Engine.Profiller.Extends.Memory;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.ScratchTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;

import java.util.stream.IntStream;

public class CPUSkinner {

    /**
     * Holds one joint's posed matrix plus its product with the bind shape matrix, stored at its
     * joint index in orderedMatrices so vertices can look it up by the index in their joints data.
     */
    public static class JointMatrixInternal {

        JointMatrix jointMatrix;
        /**
         * Rewritten on every doSkinning call and then read by the per-vertex blend as that joint's
         * pose; it is final so that the instance is reused across frames.
         */
        final Matrix4 bindedMatrix = new Matrix4();

        JointMatrixInternal(JointMatrix jointMatrix) {
            this.jointMatrix = jointMatrix;
        }

        void setJointMatrix(JointMatrix jointMatrix) {
            this.jointMatrix = jointMatrix;
        }
    }
   /**
    * Output buffers sized by vertex and normal count; doSkinning nulls them when a new mesh is
    * applied, so that checkBuffers allocates buffers that fit it.
    */
   private Vector3Buffer skinnedVertices = null, skinnedNormals = null;

    private float[] verticesArray = null, normalsArray = null, skinnedVerticesArray = null, skinnedNormalsArray = null;
    private float[] jointsArray = null, weightsArray = null;

    private Matrix4 matrix4fBind = null;

    //For multithread
    private ThreadLocal<Matrix4> matrix4fTL = null;
    private ThreadLocal<Vector3> tmpVec3TL = null;
    private ThreadLocal<Vector3> verTL = null, normalTL = null;
    private ThreadLocal<Vector3> jointsTL = null, weightsTL = null;
    private ThreadLocal<Vector3> verSkinnedTL = null;
    private ThreadLocal<Vector3> normalSkinnedTL = null;

    /**
     * Strategy for running the per-vertex loop; `normal` tells each vertex whether normals are
     * skinned too.
     */
    private interface SkinnerCallback {
        void execute(boolean normal);
    }
    private final SkinnerCallback skinnerCallback;

    /**
     * Runs every vertex on the calling thread, fetching the thread-local scratch vectors once and
     * reusing them across the whole loop.
     */
    private class SingleThreadSkinner implements SkinnerCallback {

        @Override
        public void execute(boolean normal) {
            Vector3 tmpVec3 = tmpVec3TL.get();
            Vector3 ver = verTL.get();
            Vector3 normal1 = normalTL.get();
            Vector3 joints = jointsTL.get();
            Vector3 weights = weightsTL.get();
            Vector3 verSkinned = verSkinnedTL.get();
            Vector3 normalSkinned = normalSkinnedTL.get();

            for (int i = 0; i< vertex.getVerticesCount(); i++)
                doSkiningForVertice(normal, i, tmpVec3, ver, normal1, joints, weights, verSkinned, normalSkinned,
                        verticesArray, normalsArray, skinnedVerticesArray, skinnedNormalsArray, jointsArray, weightsArray);
        }
    }

    /**
     * Skins vertices on a parallel stream; each worker takes its own scratch vectors from the
     * ThreadLocals, and every vertex writes only slots i*3 to i*3+2 of the output arrays, so
     * workers never write the same element.
     */
    private class MultiThreadSkinner implements SkinnerCallback {

        @Override
        public void execute(boolean normal) {
            IntStream.range(0, vertex.getVerticesCount()).parallel().forEach((i)-> {
                Vector3 tmpVec3 = tmpVec3TL.get();
                Vector3 ver = verTL.get();
                Vector3 normal1 = normalTL.get();
                Vector3 joints = jointsTL.get();
                Vector3 weights = weightsTL.get();
                Vector3 verSkinned = verSkinnedTL.get();
                Vector3 normalSkinned = normalSkinnedTL.get();

                doSkiningForVertice(normal, i, tmpVec3, ver, normal1, joints, weights, verSkinned, normalSkinned,
                        verticesArray, normalsArray, skinnedVerticesArray, skinnedNormalsArray, jointsArray, weightsArray);
            });
        }
    }

    private boolean initialized = false;

    /**
     * False when the current mesh lacks joints or weights; the output buffers then hold nothing
     * for it.
     */
    private boolean skinned = false;

    private Vertex vertex;
    private Vertex newVertex;
    /**
     * Mesh whose source data is already in the float arrays; comparing it by reference lets
     * doSkinning skip the copy while the mesh object stays the same.
     */
    private Vertex loadedVertex;

    /**
     * Indexed by JointMatrix.jointIndex, so every jointIndex passed in must be below
     * jointMatrices.length; indexes that no JointMatrix fills stay null and are skipped by the
     * blend.
     */
    private JointMatrixInternal[] orderedMatrices;

    /**
     * The constructor always picks the single-threaded strategy.
     */
    public CPUSkinner() {
        new Memory().update(Main.getContext());
        skinnerCallback = new SingleThreadSkinner();
    }

    /**
     * Takes effect on the next doSkinning, so a mesh is never swapped in the middle of a skinning
     * pass.
     */
    public void setVertex(Vertex vertex) {
        newVertex = vertex;
    }

    /**
     * Needs a mesh from setVertex before the first call; scrath is not read here.
     */
    public void doSkinning(ScratchTexture scrath, JointMatrix[] jointMatrices) {
        if (newVertex != null) {
            vertex = newVertex;
            skinnedVertices = null;
            skinnedNormals = null;
            newVertex = null;
        }

        // Without joints or weights there is nothing to blend, so the call returns before any
        // buffer is allocated or written.
        if (vertex.getWeights() == null || vertex.getJoints() == null) {
            skinned = false;
            return;
        }

        // checkBuffers runs first so the arrays fit the current mesh; initialize must run before
        // matrix4fBind is used below.
        checkBuffers();

        initialize();

        if (vertex.getBindShapeMatrix() != null) {
            matrix4fBind.set(vertex.getBindShapeMatrix(), false);
        } else {
            matrix4fBind.loadIdentity();
        }

        // The table is reused while the joint count stays the same, so its entries persist from
        // frame to frame.
        if (orderedMatrices == null || orderedMatrices.length!=jointMatrices.length) {
            orderedMatrices = new JointMatrixInternal[jointMatrices.length];
        }
        for (int i = 0; i< jointMatrices.length; i++) {
            JointMatrix jm = jointMatrices[i];
            if (jm == null || jm.jointIndex<0) continue;

            JointMatrixInternal higherJoint = orderedMatrices[jm.jointIndex];
            if (higherJoint == null) {
                higherJoint = new JointMatrixInternal(jm);
                orderedMatrices[jm.jointIndex] = higherJoint;
            } else {
                higherJoint.setJointMatrix(jm);
            }

            // Combines the bind shape matrix (or identity) with the joint's pose and stores the
            // product in bindedMatrix, so each vertex needs only one matrix multiply per joint.
            matrix4fBind.multCollumMajorMatrix(jm.matrix, higherJoint.bindedMatrix);
        }

        // Normals are skinned only if there is at least one normal per vertex, because the worker
        // reads three normal floats for each vertex index.
        boolean normal = vertex.getNormals() != null && vertex.getNormalsCount() >= vertex.getVerticesCount();

        // Source data is only copied when the vertex changed since the last skinning
        if (loadedVertex != vertex) {
            // Runs for a new mesh or after clear, which resets loadedVertex; later edits to the
            // same mesh object's data are not copied again.
            vertex.getVertices().get(verticesArray);

            if (normal) {
                vertex.getNormals().get(normalsArray);
            }

            vertex.getJoints().get(jointsArray);
            vertex.getWeights().get(weightsArray);
        }


        skinnerCallback.execute(normal);


        // The whole skinned array is copied into the native buffer after every vertex is done, so
        // readers never see a half-written frame.
        skinnedVertices.getBuffer().set(skinnedVerticesArray);

        if (normal) {
            skinnedNormals.getBuffer().set(skinnedNormalsArray);
        }

        skinned = true;

        loadedVertex = vertex;
    }

    /**
     * Computes one vertex as the weighted sum of up to three joint transforms. Example: joints
     * (0,2,5), weights (0.7,0.3,0.0) and a table of four entries leave joint3 null, giving
     * 0.7*M0*v + 0.3*M2*v. Weights are used as given, not renormalized.
     */
    private void doSkiningForVertice(boolean normal, int i, Vector3 tmpVec3, Vector3 ver, Vector3 normal1, Vector3 joints, Vector3 weights,
                                     Vector3 verSkinned, Vector3 normalSkinned, float[] verticesArray, float[] normalsArray,
                                     float[] skinnedVerticesArray, float[] skinnedNormalsArray, float[] jointsArray, float[] weightsArray) {

        ver.setX(verticesArray[i*3+0]);
        ver.setY(verticesArray[i*3+1]);
        ver.setZ(verticesArray[i*3+2]);
        if (normal) {
            normal1.setX(normalsArray[i*3+0]);
            normal1.setY(normalsArray[i*3+1]);
            normal1.setZ(normalsArray[i*3+2]);
        }

        joints.setX(jointsArray[i*3+0]);
        joints.setY(jointsArray[i*3+1]);
        joints.setZ(jointsArray[i*3+2]);

        weights.setX(weightsArray[i*3+0]);
        weights.setY(weightsArray[i*3+1]);
        weights.setZ(weightsArray[i*3+2]);

        // Joint indices are stored as floats; the range check runs on the float and the cast
        // truncates, so 2.0 selects entry 2, while a negative or too-large index yields null
        // instead of an out-of-bounds read.
        JointMatrixInternal joint1 = joints.getX() >= 0 && joints.getX() < orderedMatrices.length ?
                orderedMatrices[((int)joints.getX())] : null;
        JointMatrixInternal joint2 = joints.getY() >= 0 && joints.getY() < orderedMatrices.length ?
                orderedMatrices[((int)joints.getY())] : null;
        JointMatrixInternal joint3 = joints.getZ() >= 0 && joints.getZ() < orderedMatrices.length ?
                orderedMatrices[((int)joints.getZ())] : null;

        // Both accumulators must start at zero because the scratch vectors keep their values from
        // the previous vertex.
        verSkinned.set(0);
        normalSkinned.set(0);
        // Vertices without any influencing joint keep their original position and normal
        if ((joint1 == null || weights.getX() <= 0) &&
                (joint2 == null || weights.getY() <= 0) &&
                (joint3 == null || weights.getZ() <= 0)) {
            // Copying the source unchanged here keeps an unweighted vertex in place instead of
            // collapsing it to the origin from an empty sum.
            skinnedVerticesArray[i*3+0] = ver.getX();
            skinnedVerticesArray[i*3+1] = ver.getY();
            skinnedVerticesArray[i*3+2] = ver.getZ();
            if (normal) {
                skinnedNormalsArray[i*3+0] = normal1.getX();
                skinnedNormalsArray[i*3+1] = normal1.getY();
                skinnedNormalsArray[i*3+2] = normal1.getZ();
            }
            return;
        }

        // Each of the three slots contributes only when it has a joint and a positive weight;
        // tmpVec3 holds the transformed point before it is scaled and added.
        if (joint1 != null && weights.getX() > 0) {
            Matrix4 jointPose = joint1.bindedMatrix;
            float weight = weights.getX();

            jointPose.multQuick(ver, tmpVec3);
            verSkinned.addLocal(tmpVec3, weight);

            if (normal) {
                jointPose.multNormalQuick(normal1, tmpVec3);
                normalSkinned.addLocal(tmpVec3, weight);
            }
        }
        if (joint2 != null && weights.getY() > 0) {
            Matrix4 jointPose = joint2.bindedMatrix;
            float weight = weights.getY();

            jointPose.multQuick(ver, tmpVec3);
            verSkinned.addLocal(tmpVec3, weight);

            if (normal) {
                jointPose.multNormalQuick(normal1, tmpVec3);
                normalSkinned.addLocal(tmpVec3, weight);
            }
        }
        if (joint3 != null && weights.getZ() > 0) {
            Matrix4 jointPose = joint3.bindedMatrix;
            float weight = weights.getZ();

            jointPose.multQuick(ver, tmpVec3);
            verSkinned.addLocal(tmpVec3, weight);

            if (normal) {
                jointPose.multNormalQuick(normal1, tmpVec3);
                normalSkinned.addLocal(tmpVec3, weight);
            }
        }

        skinnedVerticesArray[i*3+0] = verSkinned.getX();
        skinnedVerticesArray[i*3+1] = verSkinned.getY();
        skinnedVerticesArray[i*3+2] = verSkinned.getZ();
        if (normal) {
            // The blended normal is renormalized because a weighted sum of transformed unit
            // normals is generally not unit length.
            normalSkinned.normalizeLocal();
            skinnedNormalsArray[i*3+0] = normalSkinned.getX();
            skinnedNormalsArray[i*3+1] = normalSkinned.getY();
            skinnedNormalsArray[i*3+2] = normalSkinned.getZ();
        }
    }

    /**
     * Reallocates any buffer or array whose size no longer matches the current mesh; arrays nulled
     * by clear are reallocated here too.
     */
    private void checkBuffers() {
        if (skinnedVertices == null || skinnedVertices.capacity() != vertex.getVerticesCount() || skinnedVerticesArray == null) {
            skinnedVertices = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            skinnedVertices.setVboEnabled(false);
            // The float arrays are sized by the source buffer capacity and the native buffers by
            // vertex count, so the two stay in step only when capacity equals three floats per
            // vertex.
            skinnedVerticesArray = new float[vertex.getVertices().capacity()];
        }
        if (vertex.getNormals() != null && (skinnedNormals == null || skinnedNormals.capacity() != vertex.getNormalsCount() || skinnedNormalsArray == null)) {
            skinnedNormals = BufferUtils.createVector3Buffer(vertex.getNormalsCount());
            skinnedNormals.setVboEnabled(false);
            skinnedNormalsArray = new float[vertex.getNormals().capacity()];
        }

        if (verticesArray == null || verticesArray.length != vertex.getVertices().capacity()) {
            verticesArray = new float[vertex.getVertices().capacity()];
        }
        if (vertex.getNormals() != null && (normalsArray == null || normalsArray.length != vertex.getNormals().capacity())) {
            normalsArray = new float[vertex.getNormals().capacity()];
        }

        if (jointsArray == null || jointsArray.length != vertex.getJoints().capacity()) {
            jointsArray = new float[vertex.getJoints().capacity()];
        }
        if (weightsArray == null || weightsArray.length != vertex.getWeights().capacity()) {
            weightsArray = new float[vertex.getWeights().capacity()];
        }
    }

    /**
     * Creates the thread-local scratch vectors and the bind matrix once; the initialized flag
     * makes repeated calls cost nothing until clear resets it.
     */
    private void initialize() {
        if (!initialized) {
            if (matrix4fTL == null) {
                matrix4fTL = new ThreadLocal<Matrix4>() {

                    @Override
                    protected Matrix4 initialValue() {
                        return new Matrix4();
                    }
                };
            }

            if (tmpVec3TL == null) {
                tmpVec3TL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }

            if (verTL == null) {
                verTL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (normalTL == null) {
                normalTL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }

            if (jointsTL == null) {
                jointsTL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (weightsTL == null) {
                weightsTL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }

            if (verSkinnedTL == null) {
                verSkinnedTL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (normalSkinnedTL == null) {
                normalSkinnedTL = new ThreadLocal<Vector3>() {

                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }

            if (matrix4fBind == null) {
                matrix4fBind = new Matrix4();
            }

            initialized = true;
        }
    }

    /**
     * Releases the scratch state but keeps the mesh, the output buffers and the joint table; the
     * next doSkinning reallocates the arrays and copies the source data again.
     */
    public void clear() {
        if (initialized) {
            matrix4fTL = null;
            tmpVec3TL = null;
            verTL = null;
            normalTL = null;
            jointsTL = null;
            weightsTL = null;
            verSkinnedTL = null;
            normalSkinnedTL = null;
            matrix4fBind = null;
            verticesArray = null;
            normalsArray = null;
            skinnedVerticesArray = null;
            skinnedNormalsArray = null;
            jointsArray = null;
            weightsArray = null;
            loadedVertex = null;
            initialized = false;
        }
    }

    /**
     * Reports whether the last doSkinning call produced output for the current mesh.
     */
    public boolean isSkinned() {
        return skinned;
    }

    /**
     * Valid only after a doSkinning call has allocated the skinned buffer; it is overwritten on
     * each skinning pass.
     */
    public NativeFloatBuffer getVertices() {
        return skinnedVertices.getBuffer();
    }

    /**
     * Exists only when the mesh has normals; it holds current data only if the last pass skinned
     * normals.
     */
    public NativeFloatBuffer getNormals() {
        return skinnedNormals.getBuffer();
    }
}
