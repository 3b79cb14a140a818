/*
 * Groups a material's model renderers into vertex bakes, each backed by a VertexBatching: static
 * bakes capped near 500000 vertices and dynamic bakes near 8000. update first refills the existing
 * bakes with renderers that still match. It then puts leftovers into the last bake of the right
 * kind, or a new one, and drops bakes left empty. Each bake registers a job with the shared
 * GraphicsEngine.parallelBatchingUpdater. That job calls updateAsync for static bakes and update
 * for dynamic ones, then publishes the bake vertex into renderableBakes and sets hasRenderableBake
 * for readers.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Graphics.GraphicsEngine;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialBatchingController {

    /**
     * Caps are checked before each addition, so a bake can exceed them by one renderer: a dynamic
     * bake at 7990 vertices still accepts a 2000-vertex renderer and ends at 9990.
     */
    public static final int MAX_DYNAMIC_BAKE_VERTICES = 8000;
    public static final int MAX_STATIC_BAKE_VERTICES = 500000;
    /**
     * Per-renderer limits are exclusive and pair with a minimum above 3, so a renderer needs 4 to
     * 2499 vertices for dynamic bakes or 4 to 49999 for static ones.
     */
    public static final int MAX_DYNAMIC_VERTEX_VERTICES_COUNT = 2500;
    public static final int MAX_STATIC_VERTEX_VERTICES_COUNT = 50000;

    /**
     * Set by update before any bake, and so any parallel job, exists; the jobs read it only for
     * the profiler label.
     */
    private Material materialPointer;

    /**
     * Built once from setIdentityM followed by a translate of 0, an identity rotation and a scale
     * of 1.
     */
    private final float[] renderMatrix;

    public static final LimitComparator dynamicLimiter = new LimitComparator() {
        @Override
        public boolean allowAdd(BakeEntry bakeEntry) {
            return bakeEntry.getTotalVertices() < MAX_DYNAMIC_BAKE_VERTICES;
        }
    };

    public static final LimitComparator staticLimiter = new LimitComparator() {
        @Override
        public boolean allowAdd(BakeEntry bakeEntry) {
            return bakeEntry.getTotalVertices() < MAX_STATIC_BAKE_VERTICES;
        }
    };

    /**
     * A member of a dynamic bake stays only if it still qualifies for dynamic batching and some
     * camera sees it. One that qualifies but is unseen gets allowRender cleared, so checkRenderer
     * rejects it for the rest of this update.
     */
    private final UpdateCompare dynamicCompare = new UpdateCompare() {
        @Override
        public boolean compare(ModelRenderer modelRenderer, GraphicsEngine graphicsEngine) {
            if(checkRendererForDynamic(modelRenderer)) {
                if (isDynamicRendererVisible(modelRenderer, graphicsEngine)) {
                    return true;
                }else{
                    modelRenderer.allowRender = false;
                }
            }
            return false;
        }
    };

    /**
     * Static bakes skip the visibility test.
     */
    private final UpdateCompare staticCompare = new UpdateCompare() {
        @Override
        public boolean compare(ModelRenderer modelRenderer, GraphicsEngine graphicsEngine) {
            if(checkRendererForStatic(modelRenderer)){
                return true;
            }
            return false;
        }
    };

    private final List<BakeEntry> staticVertexBatchingList = new ArrayList<>(5);
    private final List<BakeEntry> dynamicVertexBatchingList = new ArrayList<>(5);
    private final List<BakeEntry> deleteVertexBatchingList = new ArrayList<>();

    /**
     * Both start equal in update. A claimed renderer leaves the set at once, and leaves the list
     * either at once or through deleteRenderers after its bake is filled.
     */
    private final List<ModelRenderer> renderers = new ArrayList<>();
    private final Set<ModelRenderer> rendererSet = new HashSet<>();
    private final List<ModelRenderer> deleteRenderers = new ArrayList<>();

    /**
     * Filled by the parallel jobs under a lock on the list itself, and emptied by generateBakes
     * and updateEmpty.
     */
    private final List<Vertex> renderableBakes = new ArrayList<>();
    private final AtomicBoolean hasRenderableBake = new AtomicBoolean();

    public MaterialBatchingController(){
        renderMatrix = new float[16];
        Matrix.setIdentityM(renderMatrix, 0);
        MatrixUtils.translate(renderMatrix, 0);
        MatrixUtils.rotate(renderMatrix, Quaternion.identity());
        MatrixUtils.scale(renderMatrix, 1);
    }

    /**
     * The whole rebuild holds the renderers lock, so concurrent update calls on one controller do
     * not interleave. Null or invalid references are skipped.
     */
    public void update(Material material, List<ModelLinkReference> renderers, GraphicsEngine graphicsEngine){
        synchronized (this.renderers){
            materialPointer = material;
            hasRenderableBake.set(false);
            deleteRenderers.clear();
            this.renderers.clear();
            rendererSet.clear();
            for (int i = 0; i < renderers.size(); i++){
                ModelLinkReference ref = renderers.get(i);
                if(ref != null && ref.validate()) {
                    rendererSet.add(ref.get());
                    this.renderers.add(ref.get());
                }
            }

            // try to update bakes that matches the best case

            updateBakeRenderers(dynamicVertexBatchingList, dynamicCompare, dynamicLimiter, graphicsEngine);
            // Static bakes only see the renderers that the dynamic pass left unclaimed.
            updateBakeRenderers(staticVertexBatchingList, staticCompare, staticLimiter, graphicsEngine);

            // update pending left overs

            for (int i = 0; i < this.renderers.size(); i++) {
                // Everything still listed was claimed by no existing bake. Static is tried before
                // dynamic, and each renderer goes to the last bake of its kind, or to a new bake
                // when that one is at its cap.
                ModelRenderer renderer = this.renderers.get(i);
                if (checkRenderer(renderer)) {
                    if (checkRendererForStatic(renderer)) {
                        BakeEntry bakeEntry = getStatic(graphicsEngine);
                        bakeEntry.addRenderer(renderer);
                    } else if (checkRendererForDynamic(renderer)) {
                        if(isDynamicRendererVisible(renderer, graphicsEngine)) {
                            BakeEntry bakeEntry = getDynamic(graphicsEngine);
                            bakeEntry.addRenderer(renderer);
                        }else{
                            renderer.allowRender = false;
                        }
                    }
                }
            }

            // Runs last, so bakes that the passes above emptied are dropped and their jobs queued
            // for removal.
            generateBakes(graphicsEngine);
        }
    }

    /**
     * For each bake, keeps the members that are still in rendererSet, still valid and still
     * accepted by compare, and drops the rest. Then, while the limiter allows, it pulls more
     * matching renderers from the pending list. Claimed renderers leave both collections, so later
     * bakes and the leftover pass do not take them again.
     */
    private void updateBakeRenderers(List<BakeEntry> entries, UpdateCompare compare, LimitComparator limiter, GraphicsEngine graphicsEngine){
        for (int i = 0; i < entries.size(); i++){
            BakeEntry bakeEntry = entries.get(i);
            if(!rendererSet.isEmpty()){
                for (int j = 0; j < bakeEntry.renderers.size(); j++){
                    ModelRenderer modelRenderer = bakeEntry.renderers.get(j);
                    // A member missing from rendererSet was either not passed to this update or
                    // already claimed by an earlier bake.
                    boolean match = false;
                    if(rendererSet.contains(modelRenderer)) {
                        if(checkRenderer(modelRenderer)) {
                            if (compare.compare(modelRenderer, graphicsEngine)) {
                                rendererSet.remove(modelRenderer);
                                renderers.remove(modelRenderer);
                                match = true;
                            }
                        }
                    }
                    if(!match){
                        bakeEntry.toDeleteRenderers.add(modelRenderer);
                    }
                }

                // Removal goes through toDeleteRenderers so the loop above never changes the list
                // it walks; the total is then recomputed from the members that remain.
                if(!bakeEntry.toDeleteRenderers.isEmpty()){
                    bakeEntry.renderers.removeAll(bakeEntry.toDeleteRenderers);
                    bakeEntry.toDeleteRenderers.clear();
                    bakeEntry.recalculateTotal();
                }

                // The cap is tested before the loop and after each addition. For example, a
                // dynamic bake at 6000 takes a 1500-vertex renderer (7500), then another (9000),
                // then stops.
                if(limiter.allowAdd(bakeEntry)){
                    for (int j = 0; j < this.renderers.size(); j++){
                        ModelRenderer renderer = this.renderers.get(j);
                        if(checkRenderer(renderer)) {
                            if (compare.compare(renderer, graphicsEngine)) {
                                // renderers is being iterated here, so it is pruned after the
                                // loop.
                                deleteRenderers.add(renderer);
                                rendererSet.remove(renderer);

                                bakeEntry.addRenderer(renderer);

                                if(!limiter.allowAdd(bakeEntry)){
                                    break;
                                }
                            }
                        }
                    }
                }

                for (int j = 0; j < deleteRenderers.size(); j++) {
                    ModelRenderer obj = deleteRenderers.get(j);
                    renderers.remove(obj);
                }
                deleteRenderers.clear();
            }else{
                // Every renderer is already claimed, so this bake is emptied and generateBakes
                // drops it.
                bakeEntry.renderers.clear();
                bakeEntry.toDeleteRenderers.clear();
            }
        }
    }

    /**
     * Queues removal of every bake's job from the shared updater, then empties all lists and
     * resets the flag, so the next update starts with no bakes.
     */
    public void updateEmpty(){
        for (int i = 0; i < dynamicVertexBatchingList.size(); i++){
            BakeEntry bakeEntry = dynamicVertexBatchingList.get(i);
            if(bakeEntry.parallelBatchUpdate != null){
                GraphicsEngine.parallelBatchingUpdater.remove(bakeEntry.parallelBatchUpdate);
                bakeEntry.parallelBatchUpdate = null;
            }
        }

        for (int i = 0; i < staticVertexBatchingList.size(); i++){
            BakeEntry bakeEntry = staticVertexBatchingList.get(i);
            if(bakeEntry.parallelBatchUpdate != null){
                GraphicsEngine.parallelBatchingUpdater.remove(bakeEntry.parallelBatchUpdate);
                bakeEntry.parallelBatchUpdate = null;
            }
        }

        staticVertexBatchingList.clear();
        dynamicVertexBatchingList.clear();
        deleteVertexBatchingList.clear();
        renderableBakes.clear();
        hasRenderableBake.set(false);
    }

    /**
     * Builds no vertices itself. It drops bakes with no renderers and queues removal of their
     * jobs, in two passes that reuse deleteVertexBatchingList; the baking happens in the parallel
     * jobs.
     */
    private void generateBakes(GraphicsEngine graphicsEngine) {
        renderableBakes.clear();
        for (int i = 0; i < dynamicVertexBatchingList.size(); i++){
            BakeEntry bakeEntry = dynamicVertexBatchingList.get(i);
            if(!bakeEntry.isActive()){
                deleteVertexBatchingList.add(bakeEntry);
            }
        }

        if(!deleteVertexBatchingList.isEmpty()){
            for (int i = 0; i < deleteVertexBatchingList.size(); i++){
                BakeEntry entry = deleteVertexBatchingList.get(i);
                // Nulling the field after queuing removal means each job is removed at most once,
                // whether here or in updateEmpty.
                if (entry.parallelBatchUpdate != null) {
                    GraphicsEngine.parallelBatchingUpdater.remove(entry.parallelBatchUpdate);
                    entry.parallelBatchUpdate = null;
                }
            }
            dynamicVertexBatchingList.removeAll(deleteVertexBatchingList);
            deleteVertexBatchingList.clear();
        }

        for (int i = 0; i < staticVertexBatchingList.size(); i++){
            BakeEntry bakeEntry = staticVertexBatchingList.get(i);
            if(!bakeEntry.isActive()){
                deleteVertexBatchingList.add(bakeEntry);
            }
        }

        if(!deleteVertexBatchingList.isEmpty()){
            for (int i = 0; i < deleteVertexBatchingList.size(); i++){
                BakeEntry entry = deleteVertexBatchingList.get(i);
                if (entry.parallelBatchUpdate != null) {
                    GraphicsEngine.parallelBatchingUpdater.remove(entry.parallelBatchUpdate);
                    entry.parallelBatchUpdate = null;
                }
            }
            staticVertexBatchingList.removeAll(deleteVertexBatchingList);
            deleteVertexBatchingList.clear();
        }
    }

    public boolean hasRenderableBake(){
        return hasRenderableBake.get();
    }

    /**
     * Valid indices for getRenderableBake run from 0 to this count minus 1.
     */
    public int bakeVertexCount(){
        return renderableBakes.size();
    }

    public Vertex getRenderableBake(int index){
        return renderableBakes.get(index);
    }

    /**
     * True when the renderer disables FOV testing, or when any camera that may render and whose
     * game object is not garbage reports the vertex visible under the renderer's matrix; with no
     * such camera the result is false.
     */
    private boolean isDynamicRendererVisible(ModelRenderer renderer, GraphicsEngine graphicsEngine){
        if(renderer.disableGraphicsFovTesting){
            return true;
        }

        Vertex vertex = renderer.getVertex();
        for (int i = 0; i < GraphicsEngine.cameraCountUnsafe(); i++){
            Camera renderCamera = GraphicsEngine.cameraAtUnsafe(i);
            if(renderCamera != null && renderCamera.allowRender && ObjectUtils.notGarbage(renderCamera.gameObject)){
                if(renderCamera.isVisible(vertex, renderer.getRenderMatrix())){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the last static bake is offered new renderers here, and earlier ones are refilled only
     * by updateBakeRenderers. Once the last bake reaches 500000 vertices, a new bake is created
     * and becomes the last.
     */
    private BakeEntry getStatic(GraphicsEngine graphicsEngine){
        if(staticVertexBatchingList.isEmpty()){
            return newStatic(graphicsEngine);
        }

        BakeEntry bakeEntry = staticVertexBatchingList.get(staticVertexBatchingList.size() - 1);
        if(staticLimiter.allowAdd(bakeEntry)){
            return bakeEntry;
        }

        return newStatic(graphicsEngine);
    }

    /**
     * The job captures bakeEntry. It pushes a profiler section only while ProfilerV2 is active, so
     * pop may receive null. When a bake vertex is ready, it sets the flag and adds the vertex
     * under the list's lock.
     */
    private BakeEntry newStatic(GraphicsEngine graphicsEngine){
        VertexBatching vertexBatching = new VertexBatching();
        final BakeEntry bakeEntry = new BakeEntry(vertexBatching);
        bakeEntry.parallelBatchUpdate = new ParallelBatchingUpdater.ParallelBatchUpdate() {
            @Override
            public void parallelUpdate() {
                Profile profile = null;
                if(ProfilerV2.isActive()){
                    profile = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(materialPointer.file) + " - static batching");
                }
                bakeEntry.updateAsync();

                if(bakeEntry.hasRenderableBake()){
                    hasRenderableBake.set(true);
                    synchronized (renderableBakes){
                        renderableBakes.add(bakeEntry.getRenderableBake());
                    }
                }
                ProfilerV2.pop(profile);
            }
        };

        GraphicsEngine.parallelBatchingUpdater.add(bakeEntry.parallelBatchUpdate);
        staticVertexBatchingList.add(bakeEntry);
        return bakeEntry;
    }

    private BakeEntry getDynamic(GraphicsEngine graphicsEngine){
        if(dynamicVertexBatchingList.isEmpty()){
            return newDynamic(graphicsEngine);
        }

        BakeEntry bakeEntry = dynamicVertexBatchingList.get(dynamicVertexBatchingList.size() - 1);
        if(dynamicLimiter.allowAdd(bakeEntry)){
            return bakeEntry;
        }

        return newDynamic(graphicsEngine);
    }

    /**
     * Same as newStatic, except the job calls update instead of updateAsync.
     */
    private BakeEntry newDynamic(GraphicsEngine graphicsEngine){
        VertexBatching vertexBatching = new VertexBatching();
        final BakeEntry bakeEntry = new BakeEntry(vertexBatching);
        bakeEntry.parallelBatchUpdate = new ParallelBatchingUpdater.ParallelBatchUpdate() {
            @Override
            public void parallelUpdate() {
                Profile profile = null;
                if(ProfilerV2.isActive()){
                    profile = ProfilerV2.pushProfile("Material: " + StringUtils.getFileName(materialPointer.file) + " - dynamic batching");
                }
                bakeEntry.update();

                if(bakeEntry.hasRenderableBake()){
                    hasRenderableBake.set(true);
                    synchronized (renderableBakes){
                        renderableBakes.add(bakeEntry.getRenderableBake());
                    }
                }
                ProfilerV2.pop(profile);
            }
        };

        GraphicsEngine.parallelBatchingUpdater.add(bakeEntry.parallelBatchUpdate);
        dynamicVertexBatchingList.add(bakeEntry);
        return bakeEntry;
    }

    /**
     * Base test for both kinds of batching: the renderer must be non-null and allowed to render,
     * its game object must not be garbage, its channel must not be Disabled, and its model vertex
     * must have at least one triangle. Because both paths call this, disableStaticBatching also
     * keeps a renderer out of dynamic bakes.
     */
    private boolean checkRenderer(ModelRenderer renderer){
        if(renderer != null && renderer.allowRender) {
            if (ObjectUtils.notGarbage(renderer.gameObject)) {
                if (!renderer.disableStaticBatching) {
                    if(renderer.getBatchingChannel() != ModelRenderer.BatchingChannel.Disabled) {
                        if (renderer.hasModel()) {
                            if (renderer.getVertex() != null) {
                                if (renderer.getVertex().getTrianglesCount() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Static always qualifies, Dynamic never, and Automatic only when the transform reports
     * isStaticOrForced; any other channel leaves result false. For example, an Automatic renderer
     * on a static transform with 60000 vertices fails here and also fails the 2500 dynamic limit,
     * so it joins no bake.
     */
    private boolean checkRendererForStatic(ModelRenderer renderer){
        boolean result = false;
        switch (renderer.getBatchingChannel()){
            case Static:{
                result = true;
            }break;
            case Dynamic:{
                result = false;
            }break;
            case Automatic:{
                if (renderer.gameObject.transform.isStaticOrForced()) {
                    result = true;
                }
            }break;
        }

        if(result) {
            Vertex vertex = renderer.getVertex();
            if (vertex != null) {
                if (vertex.getVerticesCount() > 3) {
                    if (vertex.getVerticesCount() < MAX_STATIC_VERTEX_VERTICES_COUNT) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirrors the static check: Dynamic always, Static never, Automatic when isDynamicOrForced,
     * and the vertex needs 4 to 2499 vertices.
     */
    private boolean checkRendererForDynamic(ModelRenderer renderer){
        boolean result = false;
        switch (renderer.getBatchingChannel()){
            case Static:{
                result = false;
            }break;
            case Dynamic:{
                result = true;
            }break;
            case Automatic:{
                if (renderer.gameObject.transform.isDynamicOrForced()) {
                    result = true;
                }
            }break;
        }

        if(result){
            Vertex vertex = renderer.getVertex();
            if (vertex != null) {
                if (vertex.getVerticesCount() > 3) {
                    if (vertex.getVerticesCount() < MAX_DYNAMIC_VERTEX_VERTICES_COUNT) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The internal array itself is returned, so a caller's writes show up in every later call.
     */
    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * One bake: its current renderers, a running vertex total that the limiters read, and the
     * VertexBatching that turns those renderers into one vertex.
     */
    static class BakeEntry {
        ParallelBatchingUpdater.ParallelBatchUpdate parallelBatchUpdate;
        private final List<ModelRenderer> renderers;
        private final Set<ModelRenderer> toDeleteRenderers;
        private int totalVertices;
        private final VertexBatching vertexBatching;

        BakeEntry(VertexBatching vertexBatching){
            this.renderers = new ArrayList<>();
            this.toDeleteRenderers = new HashSet<>();
            this.totalVertices = 0;
            this.vertexBatching = vertexBatching;
        }

        boolean isActive(){
            return !renderers.isEmpty();
        }

        int renderersCount(){
            return renderers.size();
        }

        int getTotalVertices() {
            return totalVertices;
        }

        void addRenderer(ModelRenderer renderer){
            renderers.add(renderer);
            // Relies on the renderer having a vertex, which checkRenderer ensures before every
            // call here.
            totalVertices += renderer.getVertex().getVerticesCount();
        }

        void clearRenderers(){
            renderers.clear();
            totalVertices = 0;
        }

        void update(){
            vertexBatching.update(renderers);
        }

        void updateAsync(){
            vertexBatching.updateAsync(renderers);
        }

        /**
         * Rebuilt from scratch because removals do not subtract from the total.
         */
        void recalculateTotal(){
            totalVertices = 0;
            for (int i = 0; i < renderers.size(); i++){
                Vertex vertex = renderers.get(i).getVertex();
                totalVertices += vertex.getVerticesCount();
            }
        }

        boolean hasRenderableBake(){
            return vertexBatching.hasRenderableBake();
        }

        Vertex getRenderableBake(){
            return vertexBatching.getBakeVertex();
        }
    }

    interface UpdateCompare {
        boolean compare(ModelRenderer renderer, GraphicsEngine graphicsEngine);
    }

    interface LimitComparator {
        boolean allowAdd(BakeEntry bakeEntry);
    }

}
