/*
 * Splits a skinned mesh whose joint count reaches the GPU's per-draw joint limit into several
 * sub-meshes, each drawing with a bounded number of bones. loadAsync or parallelUpdate first index
 * the joint matrices by joint ID. generate then greedily fills parts with unused triangles, remaps
 * each part's vertices and joint indices to compact local numbering, and registers the resulting
 * Vertex with VertexManager. parallelUpdate rebuilds only when the model or the joint count
 * changed, and on every call points each part's bones at the current joint matrices. Renderers use
 * requireSplittedRendering, partsCount and partAt to draw the parts.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

import android.util.Log;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadProgress;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinningSplitter {

    /**
     * Joint count of the last build; a different count forces parallelUpdate to rebuild.
     */
    private int buildedJointQuantity = 0;
    /**
     * Model the current parts were built from, or the model whose build failed in parallelUpdate;
     * it is compared by reference to decide whether to rebuild.
     */
    private Vertex buildedVertex;
    /**
     * Joint matrices indexed by jointIndex, so a bone's original ID selects its matrix directly.
     */
    private JointMatrix[] orderedMatrices;
    private final List<Part> parts = new ArrayList<>();
    private Vertex originalModel;
    /**
     * For each original triangle, whether some part has already taken it; non-null only during
     * generate.
     */
    private boolean[] trianglesUsed;
    private int totalTriangles;
    /**
     * Triangles assigned so far across all parts; the numerator of load progress.
     */
    private int generatedTriangles;
    /**
     * Scratch objects overwritten by every read from the original model, so each value must be
     * used before the next read.
     */
    private final Vector3 tmpVec3 = new Vector3();
    private final Vector2 tmpVec2 = new Vector2();
    private final Point3 tmpPoint3 = new Point3();
    /**
     * Bone limit for every part in the current build, computed in generate.
     */
    private int jointsPerPart;

    public SkinningSplitter() {

    }

    /**
     * Per-frame entry point. When jointQuantity is at or above the platform limit, it rebuilds the
     * parts if the joint count, the model reference or the ordered-matrix array size changed, then
     * refreshes the bone matrices. Below the limit it drops all parts, so the model renders
     * unsplit.
     */
    public void parallelUpdate(JointMatrix[] jointMatrices, Vertex originalModel, int jointQuantity){
        final int maxSupportedJoints = GPUPlatform.getMaxJointQuantity();
        if(jointQuantity >= maxSupportedJoints){
            prepareOrderedMatrixes(jointMatrices, jointQuantity);
            // A joint count different from the last build invalidates the parts even when the
            // model is the same.
            if(buildedJointQuantity != jointQuantity){
                buildedVertex = null;
            }
            // The rebuild waits while either pending flag on the model is set, and runs on a later
            // call once both have cleared.
            if(buildedVertex != originalModel && originalModel != null && !(originalModel.pendingRegenTBN|| originalModel.pendingRecalculateBoundingBox)){
                try {
                    generate(originalModel,jointQuantity,maxSupportedJoints,null);
                }catch (Exception e){
                    e.printStackTrace();
                    // The partial parts are dropped so the model renders unsplit, and the model is
                    // marked as built so the same failing build is not repeated.
                    parts.clear();
                    this.originalModel = null;
                    this.buildedVertex = originalModel;
                }
            }
            // Runs even after a failed build; with no parts it does nothing.
            updateRenderMatrix(jointQuantity);
        }else{
            parts.clear();
        }
    }

    /**
     * Loading-time build with progress reporting. It reports 0, builds the parts only when both
     * inputs are non-null and the joint count reaches the limit, then always reports 1 and
     * notifies finish, even on failure or when nothing was built.
     */
    public void loadAsync(GameObject gameObject, JointMatrix[] jointMatrices, Vertex originalModel, int jointQuantity, WorldLoadProgress listener){
        listener.setMessage("("+gameObject.getName()+"),(SkinnedModelRenderer),("+"Preparing bones"+")");
        listener.setStepProgress(0);
        if(originalModel != null && jointMatrices != null){
            final int maxSupportedJoints = GPUPlatform.getMaxJointQuantity();
            if(jointQuantity >= maxSupportedJoints){
                try {
                    prepareOrderedMatrixes(jointMatrices, jointQuantity);
                    // Progress passed on is generated triangles over the model's total triangles,
                    // so it rises across all parts of one build.
                    generate(originalModel,jointQuantity,maxSupportedJoints, new ProgressListener() {
                        @Override
                        public void updateProgress(float progress) {
                           listener.setStepProgress(progress);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // With buildedVertex null, the next parallelUpdate sees a mismatch and tries
                    // the build again.
                    this.originalModel = null;
                    this.buildedVertex = null;
                }
            }else{
                parts.clear();
            }
        }
        listener.setStepProgress(1f);
        listener.notifyFinish();
    }

    private interface ProgressListener{
        void updateProgress(float progress);
    }

    /**
     * Resets the build state, sizes the parts so the joints spread evenly, and fills them. For
     * example, 70 joints with a limit of 32 gives ceil(2.19) = 3 parts and ceil(70/3) = 24 bones
     * per part. Triangles whose bones do not fit in earlier parts fall to later ones.
     */
    private void generate(Vertex originalModel,int jointQuantity,final int maxSupportedJoints,ProgressListener progressListener){
        this.originalModel = originalModel;
        this.buildedJointQuantity = jointQuantity;
        trianglesUsed = new boolean[originalModel.getTrianglesCount()];
        totalTriangles = originalModel.getTrianglesCount();
        generatedTriangles = 0;

        parts.clear();
        float div = ((float)jointQuantity)/((float)maxSupportedJoints);
        int partsCount = (int) Mathf.ceil(div);
        jointsPerPart = (int) Mathf.ceil(((float)jointQuantity)/((float)partsCount));
        // A part that takes no triangle throws InvalidPartException; it is removed, and no further
        // planned parts are built.
        for(int i=0;i<partsCount;i++) {
            Part part = new Part();
            parts.add(part);
            try {
                buildPartVertex(i, part,progressListener);
            }catch (InvalidPartException e){
                parts.remove(part);
                break;
            }
        }

        // Greedy filling can leave triangles over after the planned parts, because bones taken by
        // one triangle crowd out others. Extra parts are added until every triangle is used or a
        // part takes none; in the second case the remaining triangles stay unassigned.
        while (hasTrianglesNotSetted()){
            Part part = new Part();
            parts.add(part);
            try {
                buildPartVertex(parts.size()-1, part,progressListener);
            }catch (InvalidPartException e){
                parts.remove(part);
                break;
            }
        }

       // Clearing this makes hasTrianglesNotSetted report false outside a build.
       trianglesUsed = null;

       // Set last, so an exception earlier in the build leaves the previous value for the callers'
       // catch blocks to overwrite.
       this.buildedVertex = originalModel;
    }

    /**
     * Reallocates only when the joint count changed, which also invalidates the parts; when the
     * array is reused, slots not written in this call keep their previous matrices. Each
     * jointIndex must be below jointQuantity, otherwise the store throws
     * ArrayIndexOutOfBoundsException. Null entries and negative indices are skipped.
     */
    private void prepareOrderedMatrixes(JointMatrix[] jointMatrices, int jointQuantity){
        if(orderedMatrices == null || orderedMatrices.length != jointQuantity){
            orderedMatrices = new JointMatrix[jointQuantity];
            buildedVertex = null;
        }

        for(int i=0;i<jointMatrices.length;i++){
            JointMatrix jointMatrix = jointMatrices[i];
            if(jointMatrix != null && jointMatrix.jointIndex >= 0){
                orderedMatrices[jointMatrix.jointIndex] = jointMatrix;
            }
        }
    }

    /**
     * Points each part's bones at their joints' current matrix arrays by reference. It falls back
     * to the identity matrix when the joint slot is empty or the bone ID lies outside the array,
     * and it also logs the second case.
     */
    private void updateRenderMatrix(int jointQuantity){
        for(int i=0;i<parts.size();i++){
            Part part = parts.get(i);
            for(int x=0;x<part.boneCount();x++){
                Bone bone = part.boneAtIndex(x);
                if(bone.originalID < orderedMatrices.length){
                    JointMatrix joint = orderedMatrices[bone.originalID];
                    if(joint != null){
                        bone.renderMatrix = joint.matrix;
                    }else{
                        bone.renderMatrix = Matrix4.getIdentityMatrix();
                    }
                }else{
                    bone.renderMatrix = Matrix4.getIdentityMatrix();
                    Log.e("SkinningSplitter","Invalid bone index, bigger than array at SkinningSplitter "+
                            "(" +
                            "id:"+bone.originalID+
                            " , " +
                            "jointQuantity:"+jointQuantity +
                            ", " +
                            "orderedMatrices.length:"+orderedMatrices.length +
                            ")");
                }

            }
        }
    }

    /**
     * Scans for any triangle not yet taken; returns false after a build ends, since the array is
     * then null.
     */
    private boolean hasTrianglesNotSetted(){
        if(trianglesUsed == null){
            return false;
        }
        for(int i=0;i<trianglesUsed.length;i++){
            if(!trianglesUsed[i]){
                return true;
            }
        }
        return false;
    }

    /**
     * Makes one pass, in order, over the untaken triangles and adds each one whose nine joint
     * slots fit within jointsPerPart bones. It then builds a compact mesh from the taken
     * triangles. Throws InvalidPartException when no triangle fits.
     */
    private void buildPartVertex(int partIndex,Part part, ProgressListener progressListener){
        Vertex vertex = new Vertex();
        part.vertex = vertex;

        // Clears any leftover build lists; the bones are kept.
        part.releaseBuildData();

        Point3 triangle = tmpPoint3;

        final int tc = originalModel.getTrianglesCount();

        for(int t=0;t<tc;t++){
            if(trianglesUsed[t]){
                continue;
            }

           originalModel.getTriangleAt(t,triangle);

            boolean success = false;
            try {
                // Bones added for an earlier vertex stay in the part when a later vertex of the
                // same triangle hits the limit, and they count toward the limit for later
                // triangles.
                propagateBones(triangle.x, part);
                propagateBones(triangle.y, part);
                propagateBones(triangle.z, part);
                success = true;
            }catch (MaxBonesPerPartReachedException ignore){}

            // A triangle that does not fit is left untaken for a later part.
            if(!success){
                continue;
            }

            {
                // Checks that every joint slot of all three vertices now has a bone in the part;
                // propagateBones has just added any that were missing.
                int v = triangle.x;
                for (int jointIndex = 0; jointIndex < 3; jointIndex++) {
                    int b = getBoneIndexOfVertice(v, jointIndex);

                    if(!part.hasBoneWithOriginalID(b)){
                        throw new RuntimeException("Failed vertice "+v+" with bone "+b+" at offset "+jointIndex);
                    }
                }
            }
            {
                int v = triangle.y;
                for (int jointIndex = 0; jointIndex < 3; jointIndex++) {
                    int b = getBoneIndexOfVertice(v, jointIndex);

                    if(!part.hasBoneWithOriginalID(b)){
                        throw new RuntimeException("Failed vertice "+v+" with bone "+b+" at offset "+jointIndex);
                    }
                }
            }
            {
                int v = triangle.z;
                for (int jointIndex = 0; jointIndex < 3; jointIndex++) {
                    int b = getBoneIndexOfVertice(v, jointIndex);

                    if(!part.hasBoneWithOriginalID(b)){
                        throw new RuntimeException("Failed vertice "+v+" with bone "+b+" at offset "+jointIndex);
                    }
                }
            }

            // Marking the triangle here keeps later parts from taking it again.
            trianglesUsed[t] = true;
            generatedTriangles++;
            PendingTriangle pendingTriangle = new PendingTriangle();
            pendingTriangle.tri = t;
            pendingTriangle.v0 = triangle.x;
            pendingTriangle.v1 = triangle.y;
            pendingTriangle.v2 = triangle.z;
            part.pendingTriangles.add(pendingTriangle);

            // Duplicates are ignored, so a vertex shared by several taken triangles gets one local
            // index, given in order of first use.
            part.appendPendingVertice(pendingTriangle.v0);
            part.appendPendingVertice(pendingTriangle.v1);
            part.appendPendingVertice(pendingTriangle.v2);

            if(progressListener != null){
                // Progress spans the whole model: with 300 of 1200 triangles taken so far, it
                // reports 0.25.
                float progress = (((float)generatedTriangles)/((float)totalTriangles));
                progressListener.updateProgress(progress);
            }
        }

        if(part.pendingTriangles.isEmpty()){
            throw new InvalidPartException("Failed");
        }

        // Each attribute buffer holds one entry per distinct local vertex; the triangle buffer
        // holds one entry per taken triangle.
        Vector3Buffer newVertices = new Vector3Buffer(part.verticesCount());
        Vector3Buffer newNormals = new Vector3Buffer(part.verticesCount());
        Vector3Buffer newJoints = new Vector3Buffer(part.verticesCount());
        Vector3Buffer newWeights = new Vector3Buffer(part.verticesCount());
        Vector2Buffer newUvs = new Vector2Buffer(part.verticesCount());
        Point3Buffer newTriangles = new Point3Buffer(part.pendingTriangles.size());

        // Rewrites each triangle with local indices. For example, if original vertices 10, 42 and
        // 7 were first used in that order, triangle (10, 42, 7) becomes (0, 1, 2).
        for(int i=0;i<part.pendingTriangles.size();i++){
            PendingTriangle tri = part.pendingTriangles.get(i);
            PendingVertice vertice0 = part.findVertice(tri.v0);
            PendingVertice vertice1 = part.findVertice(tri.v1);
            PendingVertice vertice2 = part.findVertice(tri.v2);

            newTriangles.set(i,vertice0.newIndex,vertice1.newIndex,vertice2.newIndex);
        }

        for(int i=0;i<part.verticesCount();i++){
            PendingVertice ver = part.verticeAtIndex(i);
            int oi = ver.originalIndex;

            newVertices.set(i,originalModel.getVerticeAt(oi,tmpVec3));
            newWeights.set(i,originalModel.getWeightsAt(oi,tmpVec3));
            // A normal or UV read past the model's data throws IndexOutOfBoundsException, and that
            // slot is left as the buffer holds it.
            try {
                newNormals.set(i, originalModel.getNormalAt(oi, tmpVec3));
            } catch (IndexOutOfBoundsException ignore){

            }
            try {
                newUvs.set(i, originalModel.getUVAt(oi, tmpVec2));
            } catch (IndexOutOfBoundsException ignore){

            }
            // Each joint value is truncated to an int and replaced by that bone's local index in
            // this part; for example, global joint 57, if it was the third bone added, becomes 2.
            originalModel.getJointsAt(oi,tmpVec3);
            int oldJ0 = (int) tmpVec3.getX();
            int oldJ1 = (int) tmpVec3.getY();
            int oldJ2 = (int) tmpVec3.getZ();
            tmpVec3.setX(part.boneWithOriginalID(oldJ0).newID);
            tmpVec3.setY(part.boneWithOriginalID(oldJ1).newID);
            tmpVec3.setZ(part.boneWithOriginalID(oldJ2).newID);
            newJoints.set(i,tmpVec3);

        }

        vertex.setVertices(newVertices);
        vertex.setNormals(newNormals);
        vertex.setJoints(newJoints);
        vertex.setWeights(newWeights);
        vertex.setUVs(newUvs);

        vertex.setTriangles(newTriangles);

        // apply runs after every buffer is set, and the mesh is then registered with VertexManager
        // under a random UUID key.
        vertex.apply();

        VertexManager.addVertex(StringUtils.randomUUID(),vertex);

        // Frees the pending lists; the bones and the new mesh stay for rendering.
        part.releaseBuildData();
    }

    /**
     * Makes sure the part has a bone for each of the vertex's three joint slots, assigning local
     * IDs as bones are added. A negative joint ID throws RuntimeException, which is not caught
     * here and aborts the whole build. The limit is checked only before adding a new bone, so
     * joints already in the part never count against it.
     */
    private void propagateBones(int vertice,Part part) throws MaxBonesPerPartReachedException {
        for(int jointIndex=0;jointIndex<3;jointIndex++){
            int j = getBoneIndexOfVertice(vertice,jointIndex);

            if(j<0){
                throw new RuntimeException("Vertice "+vertice+" bone "+j+" offset "+jointIndex);
            }

            if(!part.hasBoneWithOriginalID(j)){

                if(part.boneCount() >= jointsPerPart){
                    throw new MaxBonesPerPartReachedException();
                }

                Bone bone = new Bone();
                bone.originalID = j;
                part.addBone(bone);

                if(!part.hasBoneWithOriginalID(j)){
                    throw new RuntimeException("Failed to write");
                }
            }
        }
    }

    /**
     * Maps slot 0, 1 or 2 to the vertex's first, second or third joint; any other offset throws
     * IllegalArgumentException.
     */
    private int getBoneIndexOfVertice(int vertice,int off){
        switch (off){
            case 0:
                return getBoneIndex1OfVertice(vertice);
            case 1:
                return getBoneIndex2OfVertice(vertice);
            case 2:
                return getBoneIndex3OfVertice(vertice);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Casts the model's joint value to int, dropping any fraction.
     */
    private int getBoneIndex1OfVertice(int vertice){
        return (int) originalModel.getJoints1At(vertice);
    }

    private int getBoneIndex2OfVertice(int vertice){
        return (int) originalModel.getJoints2At(vertice);
    }

    private int getBoneIndex3OfVertice(int vertice){
        return (int) originalModel.getJoints3At(vertice);
    }

    /**
     * True while at least one part exists; parts are cleared whenever the joint count falls below
     * the limit.
     */
    public boolean requireSplittedRendering(){
        return !parts.isEmpty();
    }

    public int partsCount(){
        return parts.size();
    }

    public Part partAt(int i){
        return parts.get(i);
    }



}
