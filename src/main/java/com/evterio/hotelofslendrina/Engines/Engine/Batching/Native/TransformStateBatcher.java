/*
 * Sorts the renderers of the current frame into a static group and a dynamic group, drives one
 * ModelRendererBatcher per group, and then joins their baked vertex results into one list. The
 * outer Listener supplies the frame's renderers and their matrices. Each inner batcher sees only
 * its own group, through an adapter listener that reads that group's list and set and forwards
 * removals and matrix queries outward. Call update once per frame, then read the bake through
 * hasRenderableBake, bakeVertexCount and getRenderableBake until the next update or
 * disabledUpdate.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformStateBatcher {
    /**
     * Each group is held twice: the list keeps insertion order for index access by the batcher
     * adapter, and the set answers membership quickly. Every add and remove below touches both, so
     * they hold the same renderers.
     */
    private final List<ModelRenderer> dynamicModelRenderers = new ArrayList<>();
    private final Set<ModelRenderer> dynamicModelRenderersSet = new HashSet<>();

    private final List<ModelRenderer> staticModelRenderers = new ArrayList<>();
    private final Set<ModelRenderer> staticModelRenderersSet = new HashSet<>();

    /**
     * Scratch buffer for pruning, filled and cleared once per group inside update, so it is empty
     * between calls.
     */
    private final List<ModelRenderer> removeModelRenderers = new ArrayList<>();
    /**
     * Combined bake of the last update, with dynamic vertices first and then static. It is cleared
     * at the start of each construct step and by disabledUpdate.
     */
    private final List<Vertex> bakeList = new ArrayList<>();

    private final Listener listener;
    private final ModelRendererBatcher dynamicBatcher;
    private final ModelRendererBatcher staticBatcher;
    private final int maxDynamicBatcherVertices;
    private final int maxDynamicBatcherTriangles;
    private final int maxStaticBatcherVertices;
    private final int maxStaticBatcherTriangles;
    private final int minDynamicBatchModels;
    private final int minStaticBatchModels;

    /**
     * Source of the frame's renderers and their matrices. Its method set mirrors
     * ModelRendererBatcher.Listener, so the adapters below can forward matrix queries unchanged.
     */
    public interface Listener {
        int frameMRCount();
        void removeFrameMR(ModelRenderer modelRenderer);
        boolean isMRPresentInFrameData(ModelRenderer modelRenderer);
        ModelRenderer frameMRAt(int idx);

        float[] getMatrixFor(ModelRenderer modelRenderer, float[] out);
        int getMatrixID(ModelRenderer modelRenderer);

        boolean useCustomMatrix(ModelRenderer modelRenderer);
    }

    public TransformStateBatcher(Listener listener,
                                 int maxDynamicBatcherVertices, int maxDynamicBatcherTriangles,
                                 int maxStaticBatcherVertices, int maxStaticBatcherTriangles,
                                 int minDynamicBatchModels, int minStaticBatchModels) {
        this.listener = listener;

        this.maxDynamicBatcherVertices = maxDynamicBatcherVertices;
        this.maxDynamicBatcherTriangles = maxDynamicBatcherTriangles;
        this.maxStaticBatcherVertices = maxStaticBatcherVertices;
        this.maxStaticBatcherTriangles = maxStaticBatcherTriangles;
        this.minDynamicBatchModels = minDynamicBatchModels;
        this.minStaticBatchModels = minStaticBatchModels;

        // The adapter shows the batcher only the dynamic group. Count and index come from
        // dynamicModelRenderers and membership from the set. A removal both tells the outer
        // listener and drops the renderer from the group.
        this.dynamicBatcher = new ModelRendererBatcher(maxDynamicBatcherVertices, maxDynamicBatcherTriangles, false, minDynamicBatchModels, new ModelRendererBatcher.Listener() {
            @Override public int frameMRCount() { return dynamicModelRenderers.size(); }
            @Override public void removeFrameMR(ModelRenderer modelRenderer) { listener.removeFrameMR(modelRenderer); dynamicModelRenderers.remove(modelRenderer); dynamicModelRenderersSet.remove(modelRenderer); }
            @Override public boolean isMRPresentInFrameData(ModelRenderer modelRenderer) { return dynamicModelRenderersSet.contains(modelRenderer); }

            // The index is into the group list, not the frame. An index past its size throws from
            // the list, and a null entry throws here.
            @Override public ModelRenderer frameMRAt(int idx){
                ModelRenderer mr = dynamicModelRenderers.get(idx);
                if(mr == null) throw new NullPointerException("ModelRenderer can't be null");
                return mr;
            }

            @Override public float[] getMatrixFor(ModelRenderer modelRenderer, float[] out) { return listener.getMatrixFor(modelRenderer, out); }
            @Override public int getMatrixID(ModelRenderer modelRenderer) { return listener.getMatrixID(modelRenderer); }
            @Override public boolean useCustomMatrix(ModelRenderer modelRenderer) { return listener.useCustomMatrix(modelRenderer); }
        });

        // Same adapter as above, bound to the static group and its limits.
        this.staticBatcher = new ModelRendererBatcher(maxStaticBatcherVertices, maxStaticBatcherTriangles, false, minStaticBatchModels, new ModelRendererBatcher.Listener() {
            @Override public int frameMRCount() { return staticModelRenderers.size(); }
            @Override public void removeFrameMR(ModelRenderer modelRenderer) { listener.removeFrameMR(modelRenderer); staticModelRenderers.remove(modelRenderer); staticModelRenderersSet.remove(modelRenderer); }
            @Override public boolean isMRPresentInFrameData(ModelRenderer modelRenderer) { return staticModelRenderersSet.contains(modelRenderer); }

            @Override public ModelRenderer frameMRAt(int idx){
                ModelRenderer mr = staticModelRenderers.get(idx);
                if(mr == null) throw new NullPointerException("ModelRenderer can't be null");
                return mr;
            }

            @Override public float[] getMatrixFor(ModelRenderer modelRenderer, float[] out) { return listener.getMatrixFor(modelRenderer, out); }
            @Override public int getMatrixID(ModelRenderer modelRenderer) { return listener.getMatrixID(modelRenderer); }
            @Override public boolean useCustomMatrix(ModelRenderer modelRenderer) { return listener.useCustomMatrix(modelRenderer); }
        });
    }

    public void update(){
        // Neither batcher can reach its minimum with fewer renderers than the smaller minimum, so
        // all state is reset. With minimums 3 and 5, two renderers reset everything and four go
        // on.
        if(listener.frameMRCount() < Mathf.min(minDynamicBatchModels, minStaticBatchModels)){
            disabledUpdate();
            return;
        }

        // The profile stays null while the profiler is inactive and is passed to pop either way.
        Profile profile = null;
        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Schedules");
        }
        // Renderers gone from the frame are collected first and removed afterwards, because
        // removing from the list while indexing it would skip the entry that follows.
        for(int i = 0; i < dynamicModelRenderers.size(); i++){
            ModelRenderer mr = dynamicModelRenderers.get(i);
            if(!listener.isMRPresentInFrameData(mr)) removeModelRenderers.add(mr);
        }
        if(!removeModelRenderers.isEmpty()){
            for(int i = 0; i < removeModelRenderers.size(); i++){
                ModelRenderer mr = removeModelRenderers.get(i);
                if(dynamicModelRenderersSet.contains(mr)){
                    dynamicModelRenderers.remove(mr);
                    dynamicModelRenderersSet.remove(mr);
                }
            }
            removeModelRenderers.clear();
        }

        // Same pruning for the static group. The scratch list was cleared above, so it holds only
        // static entries here.
        for(int i = 0; i < staticModelRenderers.size(); i++){
            ModelRenderer mr = staticModelRenderers.get(i);
            if(!listener.isMRPresentInFrameData(mr)) removeModelRenderers.add(mr);
        }
        if(!removeModelRenderers.isEmpty()){
            for(int i = 0; i < removeModelRenderers.size(); i++){
                ModelRenderer mr = removeModelRenderers.get(i);
                if(staticModelRenderersSet.contains(mr)){
                    staticModelRenderers.remove(mr);
                    staticModelRenderersSet.remove(mr);
                }
            }
            removeModelRenderers.clear();
        }

        //Distribute
        for(int i = 0; i < listener.frameMRCount(); i++){
            ModelRenderer mr = listener.frameMRAt(i);
            // Static is tested first, so a renderer that qualifies for both ends up only in the
            // static group. Each branch also removes the renderer from the other group, and a
            // renderer fitting neither is removed from both.
            if(checkRendererForStatic(mr)){
                if(!staticModelRenderersSet.contains(mr)){
                    staticModelRenderersSet.add(mr);
                    staticModelRenderers.add(mr);
                }
                if(dynamicModelRenderersSet.contains(mr)){
                    dynamicModelRenderersSet.remove(mr);
                    dynamicModelRenderers.remove(mr);
                }
            }else if(checkRendererForDynamic(mr)){
                if(!dynamicModelRenderersSet.contains(mr)){
                    dynamicModelRenderersSet.add(mr);
                    dynamicModelRenderers.add(mr);
                }
                if(staticModelRenderersSet.contains(mr)){
                    staticModelRenderersSet.remove(mr);
                    staticModelRenderers.remove(mr);
                }
            }else{
                if(staticModelRenderersSet.contains(mr)){
                    staticModelRenderersSet.remove(mr);
                    staticModelRenderers.remove(mr);
                }
                if(dynamicModelRenderersSet.contains(mr)){
                    dynamicModelRenderersSet.remove(mr);
                    dynamicModelRenderers.remove(mr);
                }
            }
        }
        ProfilerV2.pop(profile);

        profile = null;
        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Dynamic");
        }
        //Dynamic
        if(!dynamicModelRenderers.isEmpty()){
            dynamicBatcher.update();
        }else{
            dynamicBatcher.disabledUpdate();
        }
        ProfilerV2.pop(profile);
        //Static
        profile = null;
        if(ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Static");
        }
        if(!staticModelRenderers.isEmpty()){
            staticBatcher.update();
        }else{
            staticBatcher.disabledUpdate();
        }
        ProfilerV2.pop(profile);

        //Construct
        bakeList.clear();
        // Bakes are concatenated in order. With a dynamic bake of 2 vertices and a static bake of
        // 3, indices 0 to 1 are dynamic and 2 to 4 static, and bakeVertexCount returns 5.
        if(dynamicBatcher.hasRenderableBake()){
            for(int i = 0; i < dynamicBatcher.bakeVertexCount(); i++){
                Vertex vertex = dynamicBatcher.getRenderableBake(i);
                bakeList.add(vertex);
            }
        }
        if(staticBatcher.hasRenderableBake()){
            for(int i = 0; i < staticBatcher.bakeVertexCount(); i++){
                Vertex vertex = staticBatcher.getRenderableBake(i);
                bakeList.add(vertex);
            }
        }
    }

    /**
     * Resets both batchers and empties every group, the scratch list and the bake list. The next
     * update then rebuilds the groups from the frame, and hasRenderableBake returns false until
     * then.
     */
    public void disabledUpdate(){
        dynamicBatcher.disabledUpdate();
        staticBatcher.disabledUpdate();

        dynamicModelRenderers.clear();
        dynamicModelRenderersSet.clear();
        staticModelRenderers.clear();
        staticModelRenderersSet.clear();
        removeModelRenderers.clear();
        bakeList.clear();
    }

    /**
     * A renderer qualifies when its channel is Static, or Automatic with a transform reporting
     * static or forced, and its mesh fits. Fitting means more than 3 vertices and 3 triangles, and
     * fewer than the budget divided by the model count from Mathf.clampMin. With 60000 max
     * vertices and a count of 4 the limit is 15000, so 14999 vertices pass and 15000 fail, since
     * the division truncates. A null vertex or any other channel fails.
     */
    private boolean checkRendererForStatic(ModelRenderer renderer){
        boolean match = false;
        switch (renderer.getBatchingChannel()){
            case Automatic: if(renderer.gameObject.transform.isStaticOrForced()) match = true; break;
            case Dynamic: match = false; break;
            case Static: match = true; break;
        }
        if(match){
            Vertex vertex = renderer.getVertex();
            if(vertex != null){
                int mbm = Mathf.clampMin(1, minStaticBatchModels);
                return vertex.getVerticesCount() > 3 && vertex.getVerticesCount() < maxStaticBatcherVertices / mbm &&
                        vertex.getTrianglesCount() > 3 && vertex.getTrianglesCount() < maxStaticBatcherTriangles / mbm;
            }
        }
        return false;
    }

    /**
     * Mirrors the static check, using the dynamic transform test and the dynamic limits, and a
     * Static channel never qualifies here. The need for 4 or more vertices and triangles rejects a
     * single quad, which has 4 vertices but only 2 triangles.
     */
    private boolean checkRendererForDynamic(ModelRenderer renderer){
        boolean match = false;
        switch (renderer.getBatchingChannel()){
            case Automatic: if(renderer.gameObject.transform.isDynamicOrForced()) match = true; break;
            case Dynamic: match = true; break;
            case Static: match = false; break;
        }
        if(match){
            Vertex vertex = renderer.getVertex();
            if(vertex != null){
                int mbm = Mathf.clampMin(1, minDynamicBatchModels);
                return vertex.getVerticesCount() > 3 && vertex.getVerticesCount() < maxDynamicBatcherVertices / mbm &&
                        vertex.getTrianglesCount() > 3 && vertex.getTrianglesCount() < maxDynamicBatcherTriangles / mbm;
            }
        }
        return false;
    }

    public boolean hasRenderableBake(){
        return !bakeList.isEmpty();
    }

    public int bakeVertexCount(){
        return bakeList.size();
    }

    /**
     * Valid for idx from 0 to bakeVertexCount minus 1, and the result reflects the last update.
     */
    public Vertex getRenderableBake(int idx){
        return bakeList.get(idx);
    }

    /**
     * Placeholder listener. The four frame methods throw asking to be overridden, the matrix
     * methods throw as not expected to be called, and useCustomMatrix returns false. A subclass
     * must override at least the frame methods before it is passed in.
     */
    public static class DefaultListener implements Listener{
        @Override public int frameMRCount() { throw new RuntimeException("Override!"); }
        @Override public void removeFrameMR(ModelRenderer modelRenderer) { throw new RuntimeException("Override!"); }
        @Override public boolean isMRPresentInFrameData(ModelRenderer modelRenderer) { throw new RuntimeException("Override!"); }
        @Override public ModelRenderer frameMRAt(int idx) { throw new RuntimeException("Override!"); }
        @Override public float[] getMatrixFor(ModelRenderer modelRenderer, float[] out) { throw new RuntimeException("Should not be call!"); }
        @Override public int getMatrixID(ModelRenderer modelRenderer) { throw new RuntimeException("Should not be call!"); }
        @Override public boolean useCustomMatrix(ModelRenderer modelRenderer) { return false; }
    }
}
