/*
 * Sorts each frame's model renderers into per-hierarchy groups when their master parent's active
 * physics controller is a Rigidbody, and into one shared ungrouped batch otherwise. Each group
 * owns a ModelRendererBatcher that reads only that group's renderers, and all of a group's bakes
 * share one matrix built from the master parent's position and rotation. Ungrouped renderers go
 * through a TransformStateBatcher, and their bakes get the identity matrix. update() clears and
 * refills bakeList and bakeMatrixList as parallel lists, so the bake accessors reflect the last
 * update call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.QuaternionUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.VectorUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.GUIDHashObject;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhysicsBasedBatcher {
    /**
     * Supplies the frame's renderers; removeFrameMR is also called back when a group batcher or
     * the ungrouped batcher drops a renderer, so the removal reaches the caller's frame data too.
     */
    public interface Listener {
        int frameMRCount();

        ModelRenderer frameMRAt(int i);

        boolean isMRPresentInFrameData(ModelRenderer modelRenderer);

        void removeFrameMR(ModelRenderer modelRenderer);
    }

    /**
     * One batch per master parent; renderers are kept in a list for indexed access and in a set
     * for membership checks, and both must change together.
     */
    private static class Group extends GUIDHashObject {
        /**
         * Column-major 4x4 transform of the master parent, returned as-is by
         * getRenderableBakeMatrix for every bake this group produced; it starts as all zeros until
         * updateMatrix fills it.
         */
        final float[] matrix = new float[16];
        final int maxDynamicBatcherVertices;
        final List<ModelRenderer> modelRenderers = new ArrayList<>();
        final Set<ModelRenderer> modelRenderersSet = new HashSet<>();
        final int maxDynamicBatcherTriangles;
        final Listener outListener;
        final GameObject masterParent;
        final int minBatchModels;
        /**
         * Reads its input only through the listener below, so it sees just this group's
         * modelRenderers for the current frame.
         */
        private final ModelRendererBatcher bather;
        final Matrix4 tmpMat4;
        /**
         * Sentinel position and rotation, so the first updateMatrix call normally sees a change
         * and fills matrix.
         */
        final Vector3 lastCalculatedHierarchyPos = new Vector3(-99999.0f);
        final Quaternion lastCalculatedHierarchyRot = new Quaternion(-99999.0f, -99999.0f, -99999.0f, -99999.0f);

        public Group(GameObject masterParent, Listener outListener, int maxDynamicBatcherVertices, int maxDynamicBatcherTriangles, int minBatchModels, Matrix4 tmpMat4) {
            this.masterParent = masterParent;
            this.outListener = outListener;
            this.maxDynamicBatcherVertices = maxDynamicBatcherVertices;
            this.maxDynamicBatcherTriangles = maxDynamicBatcherTriangles;
            this.minBatchModels = minBatchModels;
            this.tmpMat4 = tmpMat4;
            // The listener scopes the batcher to this group: removeFrameMR drops the renderer from
            // both collections and then forwards it to the outer listener. Each renderer supplies
            // its own MH matrix and effective frame ID, and useCustomMatrix answers true for every
            // renderer.
            bather = new ModelRendererBatcher(maxDynamicBatcherVertices, maxDynamicBatcherTriangles, false, minBatchModels, new ModelRendererBatcher.Listener() {
                public int frameMRCount() {
                    return modelRenderers.size();
                }

                public void removeFrameMR(ModelRenderer modelRenderer) {
                    modelRenderers.remove(modelRenderer);
                    modelRenderersSet.remove(modelRenderer);
                    outListener.removeFrameMR(modelRenderer);
                }

                public boolean isMRPresentInFrameData(ModelRenderer modelRenderer) {
                    return modelRenderersSet.contains(modelRenderer);
                }

                public ModelRenderer frameMRAt(int i) {
                    return modelRenderers.get(i);
                }

                public float[] getMatrixFor(ModelRenderer modelRenderer, float[] out) {
                    return modelRenderer.gameObject.transform.getMhMatrix(out);
                }

                public int getMatrixID(ModelRenderer modelRenderer) {
                    return modelRenderer.gameObject.getTransform().getEffectiveMHFrameID();
                }

                @Override
                public boolean useCustomMatrix(ModelRenderer modelRenderer) {
                    return true;
                }
            });
        }

        // Rebuilds the group matrix only when the master parent has moved or rotated
        void updateMatrix() {
            // Only the position and rotation are compared and written into the matrix; a scale
            // change alone does not trigger a rebuild.
            Vector3 vector3 = masterParent.transform.getCriticalPosition();
            Quaternion quaternion = masterParent.transform.getCriticalRotation();
            if (!VectorUtils.equalsQuick(vector3, lastCalculatedHierarchyPos) || !QuaternionUtils.equalsQuick(quaternion, lastCalculatedHierarchyRot)) {
                lastCalculatedHierarchyPos.set(vector3);
                lastCalculatedHierarchyRot.set(quaternion);
                // tmpMat4 is shared by every group and the outer batcher, so it holds this group's
                // transform only until matrix is filled on the next line.
                tmpMat4.setTransform(vector3, quaternion);
                tmpMat4.fillColumnMajorFloatArray(matrix);
            }
        }
    }

    /**
     * The two static limits are used only when constructing ungroupedBatcher; the dynamic limits
     * also size every new Group.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int maxDynamicBatcherTriangles;
    @SuppressWarnings("FieldCanBeLocal")
    private final int maxDynamicBatcherVertices;
    @SuppressWarnings("FieldCanBeLocal")
    private final int maxStaticBatcherTriangles;
    @SuppressWarnings("FieldCanBeLocal")
    private final int maxStaticBatcherVertices;
    private final int minDynamicBatchModels;
    private final int minStaticBatchModels;
    /**
     * Groups persist across frames in creation order and are removed only when a frame gives them
     * no renderer.
     */
    private final List<Group> groupList = new ArrayList<>();
    private final List<Integer> invalidGroupList = new ArrayList<>();
    /**
     * Keyed by master parent, so every renderer under the same hierarchy lands in the same group.
     */
    private final Map<GameObject, Group> groupMap = new HashMap<>();
    /**
     * Groups that received at least one renderer this frame; any group missing from it is dropped
     * after batching.
     */
    private final Set<Group> frameGroupSet = new HashSet<>();
    /**
     * Collects stale groups during the batching loop so groupList is not changed while it is being
     * walked.
     */
    private final List<Group> removeGroupList = new ArrayList<>();
    private final List<ModelRenderer> ungroupedMRList = new ArrayList<>();
    private final Set<ModelRenderer> ungroupedMRSet = new HashSet<>();
    /**
     * Parallel to bakeMatrixList: entry i of each describes the same bake, and a null group marks
     * an ungrouped bake.
     */
    private final List<Vertex> bakeList = new ArrayList<>();
    private final List<Group> bakeMatrixList = new ArrayList<>();
    private final Listener outListener;
    private final TransformStateBatcher ungroupedBatcher;
    private final Matrix4 tmpMat4 = new Matrix4();

    public PhysicsBasedBatcher(Listener l, int maxDynamicBatcherVertices, int maxDynamicBatcherTriangles, int maxStaticBatcherVertices, int maxStaticBatcherTriangles, int minDynamicBatchModels, int minStaticBatchModels) {
        this.outListener = l;
        this.maxDynamicBatcherVertices = maxDynamicBatcherVertices;
        this.maxDynamicBatcherTriangles = maxDynamicBatcherTriangles;
        this.maxStaticBatcherVertices = maxStaticBatcherVertices;
        this.maxStaticBatcherTriangles = maxStaticBatcherTriangles;
        this.minDynamicBatchModels = minDynamicBatchModels;
        this.minStaticBatchModels = minStaticBatchModels;
        // removeFrameMR forwards to the outer listener only when the renderer is in the ungrouped
        // set, and frameMRAt throws on a null entry instead of handing null to the batcher.
        ungroupedBatcher = new TransformStateBatcher(new TransformStateBatcher.DefaultListener() {
            public int frameMRCount() {
                return ungroupedMRList.size();
            }

            public void removeFrameMR(ModelRenderer modelRenderer) {
                if (ungroupedMRSet.contains(modelRenderer)) {
                    ungroupedMRList.remove(modelRenderer);
                    ungroupedMRSet.remove(modelRenderer);
                    l.removeFrameMR(modelRenderer);
                }
            }

            public boolean isMRPresentInFrameData(ModelRenderer modelRenderer) {
                return ungroupedMRSet.contains(modelRenderer);
            }

            public ModelRenderer frameMRAt(int i) {
                ModelRenderer mr = ungroupedMRList.get(i);
                if (mr == null) throw new NullPointerException("ModelRenderer can't be null");
                return mr;
            }
        }, maxDynamicBatcherVertices, maxDynamicBatcherTriangles, maxStaticBatcherVertices, maxStaticBatcherTriangles, minDynamicBatchModels, minStaticBatchModels);
    }

    public void update() {
        // With minimums of 4 and 2, a frame of 1 renderer resets all state through disabledUpdate,
        // while a frame of 2 continues.
        if (outListener.frameMRCount() < Mathf.min(minDynamicBatchModels, minStaticBatchModels)) {
            disabledUpdate();
            return;
        }

        Profile profile = null;
        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Schedules");
        }

        // Group objects and their batchers survive between frames; only their renderer lists are
        // emptied here before being refilled.
        frameGroupSet.clear();
        ungroupedMRList.clear();
        ungroupedMRSet.clear();
        bakeList.clear();
        bakeMatrixList.clear();
        int c = groupList.size();
        for (int i = 0; i < c; i++) {
            Group group = groupList.get(i);
            if (group == null)
                throw new RuntimeException("Invalid state found!!");

            group.modelRenderersSet.clear();
            group.modelRenderers.clear();
        }

        // Renderers under a rigidbody-driven master parent are batched per hierarchy; the rest go to the ungrouped batcher
        for (int i = 0; i < outListener.frameMRCount(); i++) {
            ModelRenderer mr = outListener.frameMRAt(i);
            if (validateMR(mr)) {
                if (checkRendererForRigidbody(mr)) {
                    // A group is created on the first renderer seen for a master parent and reused
                    // on later frames.
                    Group group = groupMap.get(mr.gameObject.masterParent);
                    if (group == null) {
                        group = new Group(mr.gameObject.masterParent, outListener, maxDynamicBatcherVertices, maxDynamicBatcherTriangles, minDynamicBatchModels, tmpMat4);
                        groupMap.put(mr.gameObject.masterParent, group);
                        groupList.add(group);
                    }
                    frameGroupSet.add(group);
                    group.modelRenderers.add(mr);
                    group.modelRenderersSet.add(mr);
                } else {
                    // The set keeps a renderer in the ungrouped list at most once, even if the
                    // frame data lists it twice.
                    if (!ungroupedMRSet.contains(mr)) {
                        ungroupedMRList.add(mr);
                        ungroupedMRSet.add(mr);
                    }
                }
            }
        }
        ProfilerV2.pop(profile);

        profile = null;
        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Physics-Group");
        }

        // Batch outputs are appended in groupList order, so group bakes always precede ungrouped
        // bakes in bakeList.
        for (int i = 0; i < groupList.size(); i++) {
            Group group = groupList.get(i);
            if (!frameGroupSet.contains(group)) {
                removeGroupList.add(group);
            } else {
                Profile profile1 = null;
                if (ProfilerV2.isActive()) {
                    profile1 = ProfilerV2.pushProfile("Group-" + i);
                }
                // The matrix is refreshed before batching, so bakes collected here pair with this
                // frame's transform of the master parent.
                group.updateMatrix();
                group.bather.update();
                if (group.bather.hasRenderableBake())
                    for (int x = 0; x < group.bather.bakeVertexCount(); x++) {
                        bakeList.add(group.bather.getRenderableBake(x));
                        bakeMatrixList.add(group);
                    }
                ProfilerV2.pop(profile1);
            }
        }

        if (!removeGroupList.isEmpty()) {
            for (int i = 0; i < removeGroupList.size(); i++) {
                Group group = removeGroupList.get(i);
                // Both the map entry and the list entry must go, or a later frame would reuse the
                // stale group through groupMap while groupList no longer updates it.
                groupMap.remove(group.masterParent);
                groupList.remove(group);
            }
            removeGroupList.clear();
        }
        ProfilerV2.pop(profile);

        profile = null;
        if (ProfilerV2.isActive()) {
            profile = ProfilerV2.pushProfile("Ungrouped");
        }

        // With no ungrouped renderers, the ungrouped batcher gets disabledUpdate instead of
        // update, and no null matrix entries are added.
        if (ungroupedMRList.isEmpty()) {
            ungroupedBatcher.disabledUpdate();
        } else {
            ungroupedBatcher.update();
            if (ungroupedBatcher.hasRenderableBake()) {
                for (int i = 0; i < ungroupedBatcher.bakeVertexCount(); i++) {
                    bakeList.add(ungroupedBatcher.getRenderableBake(i));
                    bakeMatrixList.add(null);
                }
            }
        }
        ProfilerV2.pop(profile);
    }

    /**
     * Drops every group along with its batcher and matrix, so the next enabled update rebuilds
     * groups from scratch starting from the sentinel transform.
     */
    public void disabledUpdate() {
        groupList.clear();
        groupMap.clear();
        frameGroupSet.clear();
        removeGroupList.clear();
        ungroupedMRList.clear();
        ungroupedMRSet.clear();
        ungroupedBatcher.disabledUpdate();
        bakeList.clear();
        bakeMatrixList.clear();
    }

    /**
     * Rejects null renderers, a disabled batching channel, renderers not allowed to render, either
     * static-batching opt-out, a garbage game object or master parent, and missing vertex, vertex
     * array or triangle data.
     */
    private boolean validateMR(ModelRenderer renderer) {
        if (renderer == null) return false;
        if (renderer.getBatchingChannel() == ModelRenderer.BatchingChannel.Disabled) return false;
        if (!renderer.allowRender) return false;
        if (renderer.forcedDisableStaticBatching) return false;
        if (renderer.disableStaticBatching) return false;
        if (ObjectUtils.isGarbage(renderer.gameObject)) return false;
        if (ObjectUtils.isGarbage(renderer.gameObject.masterParent)) return false;
        Vertex vertex = renderer.getVertex();
        if (vertex == null) return false;
        if (vertex.getVertices() == null) return false;
        if (vertex.getTriangles() == null) return false;
        return true;
    }

    /**
     * Runs only after validateMR, so gameObject and masterParent are known to be non-garbage; any
     * controller other than a Rigidbody sends the renderer to the ungrouped batch.
     */
    private boolean checkRendererForRigidbody(ModelRenderer renderer) {
        PhysicsController pc = renderer.gameObject.masterParent.getObjectPhysics().getActivePhysicsController();
        return pc != null && pc instanceof Rigidbody;
    }

    /**
     * The bake accessors read the lists built by the last update; valid indexes run from 0 to
     * bakeVertexCount() minus one.
     */
    public boolean hasRenderableBake() {
        return !bakeList.isEmpty();
    }

    public int bakeVertexCount() {
        return bakeList.size();
    }

    public Vertex getRenderableBake(int idx) {
        return bakeList.get(idx);
    }

    // Ungrouped bakes have no group and use the identity matrix
    public float[] getRenderableBakeMatrix(int i) {
        // Uses the same index as getRenderableBake; a group's matrix array is returned directly,
        // so its contents change when that group's transform is rebuilt on a later update.
        Group group = bakeMatrixList.get(i);
        if (group != null) {
            return group.matrix;
        }
        return Matrix4.getIdentityMatrix();
    }
}
