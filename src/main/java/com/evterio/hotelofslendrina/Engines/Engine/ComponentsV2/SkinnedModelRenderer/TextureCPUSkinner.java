/*
 * Skins a mesh on the CPU: for each joint it reads a 4x4 matrix from row 0 of a bone-matrix
 * texture and combines it with the mesh's bind shape matrix. It then blends up to three of these
 * joint transforms per vertex, by weight, into new position and normal arrays. setVertex only
 * queues a mesh; doSkinning adopts it, sizes arrays and native buffers in checkBuffers, creates
 * per-thread scratch objects in initialize, runs the per-vertex pass through a SkinnerCallback and
 * copies the results into the buffers that getVertices and getNormals return. clear drops the
 * scratch objects and arrays so the next doSkinning rebuilds them.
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

import java.util.Arrays;
import java.util.stream.IntStream;

public class TextureCPUSkinner extends CPUSkinner{
    /**
     * Output buffers handed to callers; they are filled from the matching float arrays after each
     * pass, not written per vertex.
     */
    private Vector3Buffer skinnedVertices = null;
    private Vector3Buffer skinnedNormals = null;
    /**
     * Plain Java copies of the mesh data, three floats per vertex, so the per-vertex loop indexes
     * arrays directly instead of native buffers.
     */
    private float[] verticesArray = null;
    private float[] normalsArray = null;
    private float[] skinnedVerticesArray = null;
    private float[] skinnedNormalsArray = null;
    private float[] jointsArray = null;
    private float[] weightsArray = null;

    /**
     * Indexed by joint index, so the joint values stored in the vertex data select their transform
     * directly.
     */
    private JointMatrixInternal[] orderedMatrices;
    private Matrix4 matrix4fBind = null;
    private ThreadLocal<Matrix4> matrix4fTL = null;
    private ThreadLocal<Vector3> gpTL = null;
    private ThreadLocal<Vector3> verTL = null;
    private ThreadLocal<Vector3> normalTL = null;
    private ThreadLocal<Vector3> jointsTL = null;
    private ThreadLocal<Vector3> weightsTL = null;
    private ThreadLocal<Vector3> verSkinnedTL = null;
    private ThreadLocal<Vector3> normalSkinnedTL = null;
    /**
     * Guards initialize; clear resets it so the scratch objects are recreated on the next pass.
     */
    private boolean initialized = false;

    private Vertex vertex;
    private Vertex newVertex;
    private Vertex loadedVertex;
    private boolean skinned = false;
    final private SkinnerCallback skinnerCallback;

    public TextureCPUSkinner() {
        Memory memory = new Memory();
        memory.update(Main.getContext());
        // The single-threaded pass is chosen here; the per-vertex work is the same for either
        // callback.
        skinnerCallback = new SingleThreadSkinner();
    }

    @Override
    public void setVertex(final Vertex vertex) {
       this.newVertex = vertex;
    }

    @Override
    public void doSkinning(final ScratchTexture boneMatricesTexture, final JointMatrix[] matrices) {
        // Adopting a new mesh nulls the output buffers so checkBuffers allocates them at the new
        // mesh's size.
        if (newVertex != null) {
            this.vertex = newVertex;
            skinnedVertices = null;
            skinnedNormals = null;
            newVertex = null;
        }
        // A mesh without joint or weight data is left unskinned. setVertex must have been called
        // at least once, or vertex is null here.
        if ((vertex.getWeights() != null && vertex.getJoints() != null)) {
            checkBuffers();
            initialize();
            // With no bind shape matrix the identity is used, so joint matrices apply to the raw
            // positions unchanged.
            if (vertex.getBindShapeMatrix() != null) {
                matrix4fBind.set(vertex.getBindShapeMatrix(), false);
            } else {
                matrix4fBind.loadIdentity();
            }
            // Only the joint count is taken from matrices; the matrix values themselves come from
            // the texture.
            if (orderedMatrices == null || orderedMatrices.length != matrices.length) {
                orderedMatrices = new JointMatrixInternal[matrices.length];
            }
            Arrays.fill(orderedMatrices, null);
            for (int i = 0; i < orderedMatrices.length; i++) {
                // each joint's 4x4 matrix is stored as 16 consecutive texels in the red channel of row 0
                int textureMatrixYOffset = (i * 4) * 4;

                float[] boneMatrixData = new float[4 * 4];
                for (int j = 0; j < boneMatrixData.length; j++) {
                    float dataAtIndex = boneMatricesTexture.getFloatRed(textureMatrixYOffset + j, 0);
                    boneMatrixData[j] = dataAtIndex;
                }
                JointMatrixInternal jointMatrixInternal = new JointMatrixInternal(boneMatrixData, i);
                orderedMatrices[i] = jointMatrixInternal;
                // The combined result is written into the joint's bindedMatrix, which is the only
                // matrix the per-vertex step reads.
                matrix4fBind.multCollumMajorMatrix(boneMatrixData, jointMatrixInternal.bindedMatrix);
            }
            // Requiring at least one normal per vertex keeps normalsArray[i * 3 + 2] in range for
            // every vertex index.
            final boolean hasNormals = vertex.getNormals() != null && vertex.getNormalsCount() >= vertex.getVerticesCount();
            // Source data is copied only when a different mesh is skinned. Edits to the same
            // Vertex's buffers are not re-read until clear resets loadedVertex.
            if (loadedVertex != vertex) {
                vertex.getVertices().get(verticesArray);
                if (hasNormals) {
                    vertex.getNormals().get(normalsArray);
                }
                vertex.getJoints().get(jointsArray);
                vertex.getWeights().get(weightsArray);
            }



            // After this returns, every vertex slot in the skinned arrays has been written, either
            // blended or copied through.
            skinnerCallback.execute(hasNormals);
            // The native buffers receive the whole array in one copy; getVertices and getNormals
            // expose these buffers.
            skinnedVertices.getBuffer().set(skinnedVerticesArray);
            if (hasNormals) {
                skinnedNormals.getBuffer().set(skinnedNormalsArray);
            }
            skinned = true;
            loadedVertex = vertex;
        } else {
            // Callers can check isSkinned to tell whether the output buffers hold data from this
            // pass.
            skinned = false;
        }
    }

    /**
     * Runs every vertex on the calling thread, fetching the thread-local scratch vectors once and
     * reusing them for the whole loop.
     */
    private class SingleThreadSkinner implements SkinnerCallback {
        @Override
        public void execute(final boolean hasNormals) {
            Vector3 gp = gpTL.get();
            Vector3 ver = verTL.get();
            Vector3 normal = normalTL.get();
            Vector3 weights = weightsTL.get();
            Vector3 joints = jointsTL.get();
            Vector3 verSkinned = verSkinnedTL.get();
            Vector3 normalSkinned = normalSkinnedTL.get();
            for (int i = 0; i < vertex.getVerticesCount(); i++) {
                doSkiningForVertice(hasNormals, i, gp, ver, normal, joints, weights, verSkinned,normalSkinned, verticesArray, normalsArray, skinnedVerticesArray, skinnedNormalsArray, jointsArray, weightsArray);
            }
        }
    }

    private class MultiThreadSkinner implements SkinnerCallback {
        @Override
        public void execute(final boolean hasNormals) {
            // Each worker fetches its own scratch vectors from the ThreadLocals, and each index
            // writes only its own three slots, so threads never share a temporary or an output
            // slot.
            IntStream.range(0, vertex.getVerticesCount()).parallel().forEach(i -> {
                Vector3 gp = gpTL.get();
                Vector3 ver = verTL.get();
                Vector3 normal = normalTL.get();
                Vector3 weights = weightsTL.get();
                Vector3 joints = jointsTL.get();
                Vector3 verSkinned = verSkinnedTL.get();
                Vector3 normalSkinned = normalSkinnedTL.get();
                doSkiningForVertice(hasNormals, i, gp, ver, normal, joints, weights, verSkinned,normalSkinned, verticesArray, normalsArray, skinnedVerticesArray, skinnedNormalsArray, jointsArray, weightsArray);
            });
        }
    }

    /**
     * Every array is laid out as three floats per vertex, so vertex i uses slots i * 3 through i *
     * 3 + 2. Joint and weight arrays therefore need three values per vertex.
     */
    private void doSkiningForVertice(final boolean hasNormals, final int i, final Vector3 gp, final Vector3 ver, final Vector3 normal, final Vector3 joints, final Vector3 weights, final Vector3 verSkinned, final Vector3 normalSkinned, final float[] verticesArray, final float[] normalsArray, final float[] skinnedVerticesArray, final float[] skinnedNormalsArray, final float[] jointsArray, final float[] weightsArray) {
        ver.setX( verticesArray[i * 3 + 0]);
        ver.setY( verticesArray[i * 3 + 1]);
        ver.setZ( verticesArray[i * 3 + 2]);
        if (hasNormals) {
            normal.setX( normalsArray[i * 3 + 0]);
            normal.setY( normalsArray[i * 3 + 1]);
            normal.setZ( normalsArray[i * 3 + 2]);
        }

        joints.setX(jointsArray[i * 3 + 0]);
        joints.setY(jointsArray[i * 3 + 1]);
        joints.setZ(jointsArray[i * 3 + 2]);
        weights.setX(weightsArray[i * 3 + 0]);
        weights.setY(weightsArray[i * 3 + 1]);
        weights.setZ(weightsArray[i * 3 + 2]);

        // Joint indices are stored as floats: 2.0 selects orderedMatrices[2], while a negative
        // value or one at or past the joint count yields null and the influence is skipped.
        // In-range fractions are truncated by the cast, so 2.7 also selects 2.
        JointMatrixInternal m1 = joints.getX() >= 0 && joints.getX() < orderedMatrices.length ? orderedMatrices[(int) joints.getX()] : null;
        JointMatrixInternal m2 = joints.getY() >= 0 && joints.getY() < orderedMatrices.length ? orderedMatrices[(int) joints.getY()] : null;
        JointMatrixInternal m3 = joints.getZ() >= 0 && joints.getZ() < orderedMatrices.length ? orderedMatrices[(int) joints.getZ()] : null;
        // The accumulators are reset because the scratch vectors are reused for every vertex on a
        // thread.
        verSkinned.set(0);
        normalSkinned.set(0);
        // If no influence has both a valid matrix and a positive weight, the vertex keeps its
        // original position and normal rather than collapsing to the zeroed accumulator.
        if ((m1 == null || (weights.getX() <= 0)) && (m2 == null || (weights.getY() <= 0)) && (m3 == null || (weights.getZ() <= 0))) {
            skinnedVerticesArray[i * 3 + 0] = ver.getX();
            skinnedVerticesArray[i * 3 + 1] = ver.getY();
            skinnedVerticesArray[i * 3 + 2] = ver.getZ();
            if (hasNormals) {
                skinnedNormalsArray[i * 3 + 0] = normal.getX();
                skinnedNormalsArray[i * 3 + 1] = normal.getY();
                skinnedNormalsArray[i * 3 + 2] = normal.getZ();
            }
            return;
        }
        // Each contributing joint transforms the vertex into gp, which is added with its weight.
        // With weights 0.75 and 0.25 the result is 0.75 * M1 * v + 0.25 * M2 * v. Weights are used
        // as given, not rescaled to sum to one.
        if (m1 != null && weights.getX() > 0) {
            Matrix4 matrix4f = m1.bindedMatrix;
            float w = weights.getX();

            matrix4f.multQuick(ver, gp);
            verSkinned.addLocal(gp, w);
            if (hasNormals) {
                matrix4f.multNormalQuick(normal, gp);
                normalSkinned.addLocal(gp, w);
            }
        }
        if (m2 != null && weights.getY() > 0) {
            Matrix4 matrix4f = m2.bindedMatrix;
            float w = weights.getY();

            matrix4f.multQuick(ver, gp);
            verSkinned.addLocal(gp, w);
            if (hasNormals) {
                matrix4f.multNormalQuick(normal, gp);
                normalSkinned.addLocal(gp, w);
            }
        }
        if (m3 != null && weights.getZ() > 0) {
            Matrix4 matrix4f = m3.bindedMatrix;
            float w = weights.getZ();

            matrix4f.multQuick(ver, gp);
            verSkinned.addLocal(gp, w);
            if (hasNormals) {
                matrix4f.multNormalQuick(normal, gp);
                normalSkinned.addLocal(gp, w);
            }
        }


        skinnedVerticesArray[i * 3 + 0] = verSkinned.getX();
        skinnedVerticesArray[i * 3 + 1] = verSkinned.getY();
        skinnedVerticesArray[i * 3 + 2] = verSkinned.getZ();
        if (hasNormals) {
            // A weighted sum of unit normals is usually shorter than unit length, so it is
            // normalized before storing.
            normalSkinned.normalizeLocal();
            skinnedNormalsArray[i * 3 + 0] = normalSkinned.getX();
            skinnedNormalsArray[i * 3 + 1] = normalSkinned.getY();
            skinnedNormalsArray[i * 3 + 2] = normalSkinned.getZ();
        }
    }





    private interface SkinnerCallback {
        void execute(final boolean hasNormals);
    }

    private void checkBuffers() {
        // The output buffer is sized in vectors (vertex count), while the float arrays take the
        // float capacity of the source buffer. A null array also triggers reallocation, which is
        // how a pass after clear rebuilds them.
        if ((skinnedVertices == null) || (skinnedVertices.capacity() != vertex.getVerticesCount()) || (skinnedVerticesArray == null)) {
            skinnedVertices = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            skinnedVertices.setVboEnabled(false);
            skinnedVerticesArray = new float[vertex.getVertices().capacity()];
        }
        // Normal buffers are only sized when the mesh has normals; for a mesh without them they
        // stay null.
        if (vertex.getNormals() != null && ((skinnedNormals == null) || (skinnedNormals.capacity() != vertex.getNormalsCount()) || (skinnedNormalsArray == null))) {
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
        // Joint and weight arrays follow their own buffer capacities, which must cover three
        // floats per vertex for the per-vertex reads.
        if (jointsArray == null || jointsArray.length != vertex.getJoints().capacity()) {
            jointsArray = new float[vertex.getJoints().capacity()];
        }
        if (weightsArray == null || weightsArray.length != vertex.getWeights().capacity()) {
            weightsArray = new float[vertex.getWeights().capacity()];
        }
    }

    /**
     * Creates the scratch objects once. A ThreadLocal hands each thread its own Vector3, so a
     * parallel pass never shares temporaries between threads.
     */
    private void initialize() {
        if (!initialized) {
            if (matrix4fTL == null) {
                matrix4fTL = new ThreadLocal<>() {
                    @Override
                    protected Matrix4 initialValue() {
                        return new Matrix4();
                    }
                };
            }
            if (gpTL == null) {
                gpTL = new ThreadLocal<>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (verTL == null) {
                verTL = new ThreadLocal<>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (normalTL == null) {
                normalTL = new ThreadLocal<>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (jointsTL == null) {
                jointsTL = new ThreadLocal<>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (weightsTL == null) {
                weightsTL = new ThreadLocal<>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (verSkinnedTL == null) {
                verSkinnedTL = new ThreadLocal<>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (normalSkinnedTL == null) {
                normalSkinnedTL = new ThreadLocal<>() {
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

    @Override
    public void clear() {
        if (initialized) {
            matrix4fTL = null;
            gpTL = null;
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

    @Override
    public boolean isSkinned() {
        return skinned;
    }

    /**
     * Holds the raw 16 floats read from the texture, the joint's index, and bindedMatrix, which is
     * filled in doSkinning with the bind shape matrix combined with this joint's data.
     */
    public static class JointMatrixInternal{
        public float[] matrix;
        public int jointIndex;
        final Matrix4 bindedMatrix = new Matrix4();
        JointMatrixInternal(float[] matrix, int jointIndex) {
          this.matrix = matrix;
          this.jointIndex = jointIndex;
        }
    }

    @Override
    public NativeFloatBuffer getVertices() {
        // Valid only after a doSkinning pass has allocated the buffer; before that it is null.
        return skinnedVertices.getBuffer();
    }

    @Override
    public NativeFloatBuffer getNormals() {
        // skinnedNormals stays null until a pass runs on a mesh with normals, so this is only
        // usable in that case.
        return skinnedNormals.getBuffer();
    }
}
