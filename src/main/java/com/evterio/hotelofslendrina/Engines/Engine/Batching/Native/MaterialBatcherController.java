/*
 * Batches the model renderers drawn with one Material by wrapping a PhysicsBasedBatcher whose
 * listener reads and edits that material's per-frame renderer list. Call update each frame, or
 * disabledUpdate when batching is off, then read the baked vertices and matrices through the
 * delegating getters.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

/**
 * Controller il quale permette di gestire il Batching dei ModelRenderer
 * <br>
 * <br>
 * Chiamare update ad ogni frame in modo tale che ogni frame vengano aggiornati i ModelRenderer
 */
public class MaterialBatcherController {

    private static final int MIN_DYNAMIC_BATCH_MODELS=20;
    private static final int MIN_STATIC_BATCH_MODELS=3;

    /**
     * Dynamic batches are capped at 8000 vertices and 8000 triangles and static ones at 100000
     * each; these caps are passed before the minimum model counts above.
     */
    private static final int MAX_DYNAMIC_BATCHER_VERTICES=8000, MAX_DYNAMIC_BATCHER_TRIANGLES=8000;
    private static final int MAX_STATIC_BATCHER_VERTICES=100000, MAX_STATIC_BATCHER_TRIANGLES=100000;

    private final Material material;

    /**
     * This field is built before the constructor assigns material, but the listener reads material
     * only when a callback runs, so callbacks work once construction has finished.
     */
    private final PhysicsBasedBatcher batcher=new PhysicsBasedBatcher(new PhysicsBasedBatcher.Listener() {
        @Override
        public int frameMRCount() {
            return material.frameMRCount();
        }

        @Override
        public void removeFrameMR(ModelRenderer mr) {
            material.removeFrameMR(mr);
        }

        @Override
        public boolean isMRPresentInFrameData(ModelRenderer mr) {
            return material.isMRPresentInFrameData(mr);
        }

        @Override
        public ModelRenderer frameMRAt(int index) {
            ModelRenderer mr = material.frameMRAt(index);
            // Fails at once on a null renderer instead of passing it on to the batcher.
            if(mr==null) throw new NullPointerException("ModelRenderer can't be null");
            return mr;
        }
    },MAX_DYNAMIC_BATCHER_VERTICES,MAX_DYNAMIC_BATCHER_TRIANGLES,
            MAX_STATIC_BATCHER_VERTICES,MAX_STATIC_BATCHER_TRIANGLES,MIN_DYNAMIC_BATCH_MODELS,MIN_STATIC_BATCH_MODELS);

    public MaterialBatcherController(Material material) {
        this.material=material;
    }

    /**
     * Fa l'update del sistema di batchers nella scena
     */
    public void update() {
        batcher.update();
    }

    public void disabledUpdate(){
        batcher.disabledUpdate();
    }

    public boolean hasRenderableBake() {
        return batcher.hasRenderableBake();
    }

    public int bakeVertexCount() {
        return batcher.bakeVertexCount();
    }

    public Vertex getRenderableBake(int index) {
        return batcher.getRenderableBake(index);
    }

    public float[] getRenderableBakeMatrix(int index){
        return batcher.getRenderableBakeMatrix(index);
    }
}
