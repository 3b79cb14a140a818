/*
 * Groups the renderers reported by a Listener into NativeBatcher objects and rebuilds them each
 * frame. update first forgets renderers that are no longer in the frame data, strips them from
 * their batchers and drops any batcher left empty. It then places each frame renderer into its
 * remembered batcher or the newest batcher with room, creating a batcher when none fits. Last, it
 * builds every batcher and keeps the ones whose build returned non-null for the bake getters. When
 * the frame holds fewer than minBatchModels renderers, all state is dropped instead.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.GUIDHashObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelRendererBatcher extends GUIDHashObject {
    private final Listener listener;
    private final int maxVertices, maxTriangles, minBatchModels;
    private final boolean requireMinimalResources;
    /**
     * lastFrameMRList and lastFrameMRSet always hold the same renderers: the set gives fast
     * contains checks and the list gives index order.
     */
    private final List<ModelRenderer> lastFrameMRList=new ArrayList<>();
    private final Set<ModelRenderer> lastFrameMRSet=new HashSet<>();
    /**
     * Scratch list that defers removals until an index loop ends, since removing during the loop
     * would skip the next element; it is emptied after each use.
     */
    private final List<ModelRenderer> removeFrameMRList=new ArrayList<>();
    private final List<NativeBatcher> batcherList=new ArrayList<>();
    private final List<NativeBatcher> buildedBatcherList=new ArrayList<>();
    private final List<NativeBatcher> removeBatcherList=new ArrayList<>();
    /**
     * Remembers which batcher each renderer was placed in, so the renderer returns to the same
     * batcher on later frames.
     */
    private final Map<ModelRenderer,NativeBatcher> modelRendererNativeBatcherMap=new HashMap<>();
    /**
     * Forwards build callbacks to the Listener; builded hands each built renderer to
     * removeFrameMR, and getMinimalObjects reports minBatchModels.
     */
    private final NativeBatcher.BuildListener buildListener=new NativeBatcher.BuildListener() {
        @Override
        public void builded(ModelRenderer mr) {
            listener.removeFrameMR(mr);
        }

        @Override
        public float[] getMatrixFor(ModelRenderer mr,float[] out) {
            return listener.getMatrixFor(mr,out);
        }

        @Override
        public boolean useCustomMatrix(ModelRenderer mr) {
            return listener.useCustomMatrix(mr);
        }

        @Override
        public int getMatrixID(ModelRenderer mr) {
            return listener.getMatrixID(mr);
        }

        @Override
        public int getMinimalObjects() {
            return minBatchModels;
        }
    };

    public ModelRendererBatcher(int maxVertices,int maxTriangles,boolean requireMinimalResources,int minBatchModels,Listener listener) {
        this.maxVertices=maxVertices;
        this.maxTriangles=maxTriangles;
        this.requireMinimalResources=requireMinimalResources;
        this.minBatchModels=minBatchModels;
        this.listener=listener;
    }

    /**
     * Fa l'update del sistema di batchers nella scena
     */
    public void update() {
        // With minBatchModels 20 and 19 frame renderers, everything is cleared and no bake is
        // exposed this frame.
        if(listener.frameMRCount()<minBatchModels){
            disabledUpdate();
            return;
        }
        {
            Profile profilerUpdateSchedules=null;
            if(ProfilerV2.isActive()) profilerUpdateSchedules=ProfilerV2.pushProfile("Schedules");
            ModelRenderer mr;
            // ##### CHECK FOR REMOVE MR
            for (int i = 0; i < lastFrameMRList.size(); i++) {
                mr=lastFrameMRList.get(i);
                if(!listener.isMRPresentInFrameData(mr)) {
                    removeFrameMRList.add(mr);
                }
            }
            if(!removeFrameMRList.isEmpty()){
                for (int i = 0; i < removeFrameMRList.size(); i++) {
                    mr=removeFrameMRList.get(i);
                    lastFrameMRList.remove(mr);
                    lastFrameMRSet.remove(mr);
                    modelRendererNativeBatcherMap.remove(mr);
                }
                removeFrameMRList.clear();
            }
            // ##### CHECK FOR FRAME BATCHER
            NativeBatcher nativeBatcher;
            for (int i = 0; i < batcherList.size(); i++) {
                nativeBatcher=batcherList.get(i);
                // mrCount() is read again on every pass, but removals wait until after this loop
                // so the indices stay stable.
                for (int x = 0; x < nativeBatcher.mrCount(); x++) {
                    mr=nativeBatcher.mrAt(x);
                    if(!listener.isMRPresentInFrameData(mr)) {
                        removeFrameMRList.add(mr);
                    }
                }
                for (int x = 0; x < removeFrameMRList.size(); x++) {
                    mr=removeFrameMRList.get(x);
                    nativeBatcher.remove(mr);
                }
                removeFrameMRList.clear();
                // A batcher left with no renderers is queued and taken out of batcherList after
                // the outer loop.
                if(nativeBatcher.mrCount()<=0)removeBatcherList.add(nativeBatcher);
            }
            if(!removeBatcherList.isEmpty()){
                for (int i = 0; i < removeBatcherList.size(); i++) {
                    nativeBatcher=removeBatcherList.get(i);
                    batcherList.remove(nativeBatcher);
                }
                removeBatcherList.clear();
            }
            // ##### FRAME CHECK FOR EXTERNAL INJECTION
            for (int i = 0; i < listener.frameMRCount(); i++) {
                mr=listener.frameMRAt(i);
                if(!lastFrameMRSet.contains(mr)){
                    lastFrameMRSet.add(mr);
                    lastFrameMRList.add(mr);
                }
                if(modelRendererNativeBatcherMap.containsKey(mr)){
                    nativeBatcher=modelRendererNativeBatcherMap.get(mr);
                    // A remembered batcher that no longer holds the renderer gets it back if there
                    // is room; otherwise another batcher is found and the map is updated, or the
                    // entry is dropped when none fits.
                    if(!nativeBatcher.contains(mr)){
                        if(nativeBatcher.canAdd(mr)){
                            nativeBatcher.add(mr);
                        }
                        else{
                            nativeBatcher=findBatcherFor(mr);
                            if(nativeBatcher!=null){
                                nativeBatcher.add(mr);
                                modelRendererNativeBatcherMap.put(mr,nativeBatcher);
                            }
                            else modelRendererNativeBatcherMap.remove(mr);
                        }
                    }
                }
                else{
                    nativeBatcher=findBatcherFor(mr);
                    if(nativeBatcher!=null){
                        nativeBatcher.add(mr);
                        modelRendererNativeBatcherMap.put(mr,nativeBatcher);
                    }
                    else modelRendererNativeBatcherMap.remove(mr);
                }
            }
            ProfilerV2.pop(profilerUpdateSchedules);
        }

        {
            Profile profilerUpdateNativeBatcher=null;
            if(ProfilerV2.isActive()) profilerUpdateNativeBatcher=ProfilerV2.pushProfile("Native batcher");

            // Cleared first so only batchers built in this update are exposed.
            buildedBatcherList.clear();
            NativeBatcher nativeBatcher;
            for (int i = 0; i < batcherList.size(); i++) {
                nativeBatcher=batcherList.get(i);
                {
                    Profile profiler=null;
                    if(ProfilerV2.isActive()) profiler=ProfilerV2.pushProfile("Batcher-"+i);
                    // Batchers whose build returns null stay in batcherList but are not offered
                    // for rendering this frame.
                    if(nativeBatcher.build(buildListener)!=null)buildedBatcherList.add(nativeBatcher);
                    ProfilerV2.pop(profiler);
                }
            }
            ProfilerV2.pop(profilerUpdateNativeBatcher);
        }
    }

    public void disabledUpdate(){
        buildedBatcherList.clear();
        lastFrameMRList.clear();
        lastFrameMRSet.clear();
        removeFrameMRList.clear();
        batcherList.clear();
        modelRendererNativeBatcherMap.clear();
    }

    /**
     * Searches from the newest batcher backwards, so new renderers fill the most recently created
     * batcher first.
     */
    private NativeBatcher findBatcherFor(ModelRenderer mr){
        if(mr==null) throw new NullPointerException("ModelRenderer can't be null");
        NativeBatcher nativeBatcher;
        for (int i = batcherList.size()-1; i >=0 ; i--) {
            nativeBatcher=batcherList.get(i);
            if(nativeBatcher.canAdd(mr)){
                return nativeBatcher;
            }
        }
        // If the renderer does not fit even an empty batcher, the new batcher still joins
        // batcherList with no renderers and, unless a later renderer fills it, is dropped by the
        // next update's empty-batcher check.
        nativeBatcher=new NativeBatcher(maxVertices,maxTriangles);
        nativeBatcher.setRequireMinimalResources(requireMinimalResources);
        batcherList.add(nativeBatcher);
        if(nativeBatcher.canAdd(mr))return nativeBatcher;
        else return null;
    }

    public boolean hasRenderableBake() {
        return !buildedBatcherList.isEmpty();
    }

    /**
     * Counts the batchers built this update, not vertices; valid getRenderableBake indices run
     * from 0 to this count minus one.
     */
    public int bakeVertexCount() {
        return buildedBatcherList.size();
    }

    public Vertex getRenderableBake(int index) {
        return buildedBatcherList.get(index).getRenderVertex();
    }

    /**
     * Callbacks into the owner's per-frame renderer list, with the matrix queries used during
     * build; frameMRAt takes indices from 0 to frameMRCount() minus one.
     */
    public interface Listener {
        int frameMRCount();
        void removeFrameMR(ModelRenderer mr);
        boolean isMRPresentInFrameData(ModelRenderer mr);
        ModelRenderer frameMRAt(int index);
        float[] getMatrixFor(ModelRenderer mr,float[] outMatrix);
        int getMatrixID(ModelRenderer mr);
        boolean useCustomMatrix(ModelRenderer mr);
    }
}
