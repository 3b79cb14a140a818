/*
 * Packs the meshes of many model renderers into one set of native position, normal, UV, tangent,
 * bitangent and index buffers, so they can be drawn as a single Vertex. add and remove only
 * reserve space and schedule a rebuild. The work happens in build: it detects changed or missing
 * meshes and drops models that no longer fit. It then writes each flagged model and its transform
 * into the native batcher at running offsets, and rebuilds either everything or only the models
 * whose matrix moved. Native state is reached through a long handle made in the constructor and
 * released through a shared static cleaner driven by the static update methods.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Native;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.Batching.Exceptions.LimitReachedBatcherException;
import com.evterio.hotelofslendrina.Engines.Engine.Batching.Exceptions.NullPointerBatcherException;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferCleaner;
import com.evterio.hotelofslendrina.Engines.Utils.GUIDHashObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeBatcher extends GUIDHashObject {
    /**
     * Shared by all instances; it frees a native batcher by passing its tracked pointer to
     * nativeDeleteBuffer. Static initializers run in textual order, so this is built before the
     * static block calls initStatic on it.
     */
    private static final BatcherCleaner bufferCleaner=new BatcherCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            NativeBatcher.nativeDeleteBuffer(pointer);
        }
    });

    /**
     * Forwards to the cleaner's synchronous pass; lpUpdate and lostContext below forward to its
     * asynchronous pass and its context-loss handling.
     */
    public static void update(){
        bufferCleaner.syncUpdate();
    }
    public static void lpUpdate(){
        bufferCleaner.asyncUpdate();
    }
    public static void lostContext(){
        bufferCleaner.lostContext();
    }
    static{
        // The library loads after the cleaner is set up; no native method is invoked until a
        // constructor runs.
        bufferCleaner.initStatic();
        System.loadLibrary("native-batcher");
    }

    /**
     * Set by add and remove, then read and cleared by the next build, where it forces a native
     * clear and a full rebuild.
     */
    private boolean scheduleRebuild=false;
    /**
     * When true, build returns null for small batches; see the threshold check inside build.
     */
    private boolean requireMinimalResources=true;

    /**
     * Scratch destination handed to BuildListener.getMatrixFor; its values are copied into each
     * model's own matrix buffer, so one array serves every model.
     */
    private final float tmpMatrix[] = new float[16];
    /**
     * Counts consecutive builds with no native change; after enough of them the output buffers
     * switch to VBO use.
     */
    private int framesWithoutVBO=0;

    /**
     * A model's position in this list is the id passed to native calls, so removing a model shifts
     * the id of every later one.
     */
    private final List<Model> modelList=new ArrayList<>();
    private final Map<ModelRenderer,Model> modelMap=new HashMap<>();
    /**
     * Scratch list, filled and emptied within a single build call.
     */
    private final List<Model> removeList=new ArrayList<>();

    /**
     * Output buffers owned by this batcher; their direct pointers are given to native code at
     * creation, so they must live as long as the native batcher.
     */
    private final NativeFloatBuffer vertices,normals,uvs,tangents,bitangents;
    private final NativeIntBuffer triangles;
    private final int maxVertices,maxTriangles;
    /**
     * add raises these, and build recomputes them from the models, so after a build they hold the
     * totals actually written.
     */
    private int usedVertices,usedTriangles;
    private final Vertex vertex;
    private final long pointer;
    private boolean garbage;

    /**
     * Passes the direct pointers of the six output buffers, so native code writes into the same
     * memory that vertex renders.
     */
    private long callTryCreate(){
        return nativeTryCreate(
                vertices.getCriticalDirectCppPointer(),
                triangles.getCriticalDirectCppPointer(),
                normals.getCriticalDirectCppPointer(),
                uvs.getCriticalDirectCppPointer(),
                tangents.getCriticalDirectCppPointer(),
                bitangents.getCriticalDirectCppPointer());
    }

    /**
     * Deleting marks the batcher garbage, so a second call throws instead of freeing the pointer
     * twice.
     */
    private void callDeleteBuffer(){
        if(isGarbage())
            throw new RuntimeException("Can't delete a garbage batcher");

        nativeDeleteBuffer(pointer);
        setGarbage();
    }

    /**
     * Mesh buffers go through the static pointer helper with 0 as second argument, while the
     * matrix buffer, which every Model owns, uses the instance method. The offsets are the vertex
     * and triangle totals of all earlier models in list order.
     */
    private void callUpdateModel(int id,NativeFloatBuffer vers,NativeIntBuffer tris,NativeFloatBuffer norms,NativeFloatBuffer uvs,NativeFloatBuffer tngs,NativeFloatBuffer bngs,NativeFloatBuffer mtx,int versCount,int trisCount,int versOffset,int trisOffset){
        if(isGarbage())
            throw new RuntimeException("Batcher is garbage");

        nativeUpdateModel(pointer,id,
                NativeFloatBuffer.getCriticalDirectCppPointer(vers,0),
                NativeIntBuffer.getCriticalDirectCppPointer(tris,0),
                NativeFloatBuffer.getCriticalDirectCppPointer(norms,0),
                NativeFloatBuffer.getCriticalDirectCppPointer(uvs,0),
                NativeFloatBuffer.getCriticalDirectCppPointer(tngs,0),
                NativeFloatBuffer.getCriticalDirectCppPointer(bngs,0),
                versCount,trisCount,mtx.getCriticalDirectCppPointer(),versOffset,trisOffset);
    }
    /**
     * maxCount is the number of models left after build has made its removals.
     */
    private void callClearModels(int maxCount){
        if(isGarbage())
            throw new RuntimeException("Batcher is garbage");

        nativeClearModels(pointer,maxCount);
    }
    private void callBuild(){
        if(isGarbage())
            throw new RuntimeException("Batcher is garbage");

        nativeBuild(pointer);
    }

    private void callBuildModel(int id){
        if(isGarbage())
            throw new RuntimeException("Batcher is garbage");

        nativeBuildModel(pointer,id);
    }

    /**
     * Three floats per vertex for positions, normals, tangents and bitangents, two for UVs, three
     * ints per triangle; for example, 1000 vertices and 500 triangles give 3000, 2000 and 1500
     * elements.
     */
    public NativeBatcher(int maxVertices,int maxTriangles){
        vertices=new NativeFloatBuffer(maxVertices*3);
        normals=new NativeFloatBuffer(maxVertices*3);
        uvs=new NativeFloatBuffer(maxVertices*2);
        tangents=new NativeFloatBuffer(maxVertices*3);
        bitangents=new NativeFloatBuffer(maxVertices*3);

        triangles=new NativeIntBuffer(maxTriangles*3);
        // Index slots not yet written hold 0.
        triangles.fill(0);

        this.maxVertices=maxVertices;
        this.maxTriangles=maxTriangles;

        vertex=new Vertex();
        vertex.setVertices(vertices);
        vertex.setNormals(normals);
        vertex.setUVs(uvs);
        vertex.setTangents(tangents);
        vertex.setBiTangents(bitangents);
        vertex.setTriangles(triangles);
        // VBO upload starts off; build turns it on only after several unchanged builds, and off
        // again on every change.
        vertex.setDisableShortVIO(true);
        vertices.setVboEnabled(false);
        triangles.setVboEnabled(false);

        // The handle is created after all buffers exist, then registered with the shared cleaner
        // together with this instance.
        pointer=callTryCreate();
        bufferCleaner.addReference(new BatcherReference(this,pointer));
    }

    public boolean contains(ModelRenderer mr){
        if(mr==null)
            throw new NullPointerBatcherException("ModelRenderer can't be null");

        return modelMap.containsKey(mr);
    }
    /**
     * Runs the same checks as add, but reports a full batcher as false instead of throwing, and
     * registers nothing.
     */
    public boolean canAdd(ModelRenderer mr){
        if(mr==null)
            throw new NullPointerBatcherException("ModelRenderer can't be null");

        Vertex vertex=mr.getVertex();
        if(vertex==null)
            throw new NullPointerBatcherException("ModelRenderer should have a vertex");
        if(vertex.getVertices()==null)
            throw new NullPointerBatcherException("ModelRenderer should have a vertex with vertices");
        if(vertex.getTriangles()==null)
            throw new NullPointerBatcherException("ModelRenderer should have a vertex with triangles");

        // Example: limit 1000, 900 used and a 150-vertex model give 1050 > 1000, so false.
        if(usedVertices+vertex.getVerticesCount()>maxVertices)
            return false;
        if(usedTriangles+vertex.getTrianglesCount()>maxTriangles)
            return false;

        return true;
    }
    /**
     * Returns false with no change when the renderer is already present. Space is reserved with
     * getVerticesCount and getTrianglesCount, but the stored counts come from buffer capacities
     * divided by three; build later recounts from the stored values.
     */
    public boolean add(ModelRenderer mr){
        if(mr==null)
            throw new NullPointerBatcherException("ModelRenderer can't be null");

        if(!modelMap.containsKey(mr)){
            Vertex vertex=mr.getVertex();
            if(vertex==null)
                throw new NullPointerBatcherException("ModelRenderer should have a vertex");
            if(vertex.getVertices()==null)
                throw new NullPointerBatcherException("ModelRenderer should have a vertex with vertices");
            if(vertex.getTriangles()==null)
                throw new NullPointerBatcherException("ModelRenderer should have a vertex with triangles");

            if(usedVertices+vertex.getVerticesCount()>maxVertices)
                throw new LimitReachedBatcherException("Theres not enough space to alloc this model renderer");
            if(usedTriangles+vertex.getTrianglesCount()>maxTriangles)
                throw new LimitReachedBatcherException("Theres not enough space to alloc this model renderer");

            usedVertices+=vertex.getVerticesCount();
            usedTriangles+=vertex.getTrianglesCount();

            Model model=new Model();
            model.mr=mr;
            model.vertex=vertex;
            model.vertices=vertex.getVertices();
            model.triangles=vertex.getTriangles();
            model.verticesCount=model.vertices.getCapacity()/3;
            model.trianglesCount=model.triangles.getCapacity()/3;

            modelList.add(model);
            modelMap.put(mr,model);
            scheduleRebuild=true;
            return true;
        }

        return false;
    }
    /**
     * Drops the model from list and map and schedules a rebuild; the next build that passes the
     * minimal-objects check recomputes the used counters.
     */
    public boolean remove(ModelRenderer mr){
        if(mr==null)
            throw new NullPointerBatcherException("ModelRenderer can't be null");

        if(modelMap.containsKey(mr)){
            Model model=modelMap.get(mr);

            modelList.remove(model);
            modelMap.remove(mr);
            scheduleRebuild=true;
            return true;
        }

        return false;
    }


    public int mrCount(){
        return modelList.size();
    }
    /**
     * The index follows list order, the same order used for native model ids.
     */
    public ModelRenderer mrAt(int index){
        return modelList.get(index).mr;
    }

    /**
     * Returns the shared vertex only when at least two models get batched. It returns null for
     * fewer models than the listener's minimum, for a batch below the size threshold, or for one
     * model or none. Native models may already have been cleared before a null result.
     */
    public Vertex build(BuildListener listener){
        if(modelList.size()<listener.getMinimalObjects())
            return null;

        // A pending add or remove makes this a full rebuild from the start and also forces the
        // native model list to be cleared.
        boolean rebuild=scheduleRebuild;
        boolean clearModels=rebuild,usedChacheModels=false;
        Profile profile;


        scheduleRebuild=false;
        profile=null;

        if(ProfilerV2.isActive())
            profile=ProfilerV2.pushProfile("Schedules");
        for(int i = 0; i < modelList.size(); i++){
            Model model=modelList.get(i);

            UpdateMode mode=checkModelChanges(model);

            // Once rebuild is true, every later model in the loop is flagged too, since a changed
            // earlier mesh can shift their offsets. Example: with models A, B, C and only B
            // changed, B and C are flagged, but A is not unless a rebuild was already scheduled.
            if(rebuild)
                model.updateModel=true;

            switch(mode){
                case Vertex:
                    model.updateModel=true;
                    usedChacheModels=true;
                    rebuild=true;
                    break;
                // A renderer whose vertex became null is dropped from the batch.
                case Exclude:
                    model.updateModel=true;
                    removeList.add(model);
                    break;
            }
        }

        // Removal waits until after the scan, so the list is not changed while it is walked by
        // index.
        if(!removeList.isEmpty()){
            rebuild=true;
            clearModels=true;

            for(int i = 0; i < removeList.size(); i++){
                Model remove=removeList.get(i);
                modelList.remove(remove);
                modelMap.remove(remove.mr);
            }

            removeList.clear();
        }

        // After a mesh change, totals are recounted from the current buffers. A model that would
        // push either total past its limit is queued for removal and its counts are taken back, so
        // later, smaller models can still fit. Example: limit 1000 with models of 600, 500 and 300
        // vertices: 1100 overflows, so the 500 model goes, the total returns to 600, and 900 fits.
        if(usedChacheModels){
            int usedVerticesAux=0,usedTrianglesAux=0;

            for(int i = 0; i < modelList.size(); i++){
                Model model=modelList.get(i);

                model.vertex=model.mr.getVertex();
                model.vertices=model.vertex.getVertices();
                model.triangles=model.vertex.getTriangles();

                usedVerticesAux+=model.vertices.capacity()/3;
                usedTrianglesAux+=model.triangles.capacity()/3;

                if(usedVerticesAux>maxVertices||usedTrianglesAux>maxTriangles){
                    removeList.add(model);
                    usedVerticesAux-=model.vertices.capacity()/3;
                    usedTrianglesAux-=model.triangles.capacity()/3;
                }
            }
        }

        if(!removeList.isEmpty()){
            rebuild=true;
            clearModels=true;

            for(int i = 0; i < removeList.size(); i++){
                Model remove=removeList.get(i);
                modelList.remove(remove);
                modelMap.remove(remove.mr);
            }

            removeList.clear();
        }

        // Closes the "Schedules" profile; profile stays null when profiling is off.
        ProfilerV2.pop(profile);

        if(clearModels){
            profile=null;

            if(ProfilerV2.isActive())
                profile=ProfilerV2.pushProfile("Clear models");

            // Clearing follows any removal or scheduled rebuild because native ids are list
            // indices, which shift when models leave.
            callClearModels(modelList.size());
            ProfilerV2.pop(profile);
        }

        if(requireMinimalResources){
            usedTriangles=0;
            usedVertices=0;

            for(int i = 0; i < modelList.size(); i++){
                Model model=modelList.get(i);

                usedTriangles+=model.trianglesCount;
                usedVertices+=model.verticesCount;
            }

            // Batching is skipped only when there are fewer than 20 models and either total is
            // under 1000. For example, 10 models with 5000 vertices and 800 triangles return null.
            // Counts come from the last write, or from add() for models not yet written.
            if(modelList.size()<20&&(usedVertices<1000||usedTriangles<1000))
                return null;
        }

        // From here the counters act as running offsets for each model's write and end as the
        // batch totals.
        usedVertices=0;
        usedTriangles=0;

        // With one model or none, nothing is written or hidden and null is returned.
        if(modelList.size()>1){
            profile=null;

            if(ProfilerV2.isActive())
                profile=ProfilerV2.pushProfile("Update all");
            for(int i = 0; i < modelList.size(); i++){
                Model model=modelList.get(i);

                // Unflagged models keep their earlier native data, but their counts still advance
                // the offsets, so later models stay in place.
                if(model.updateModel)
                    updateModelAtBuffer(model,i,usedVertices,usedTriangles);

                // Every model's matrix is checked, flagged or not; this sets
                // matrixChangedThisFrame, which the indexed path below reads.
                updateModelMatrix(model,listener);

                usedVertices+=model.verticesCount;
                usedTriangles+=model.trianglesCount;

                // The listener hears about each model after its data and matrix have been handed
                // to native code.
                listener.builded(model.mr);
                model.mr.allowRender=false; //Hide all models
            }
            ProfilerV2.pop(profile);

            boolean changed=false;

            // A full build covers every model; otherwise only models whose matrix moved this frame
            // are rebuilt, by their list index.
            if(rebuild){
                profile=null;

                if(ProfilerV2.isActive())
                    profile=ProfilerV2.pushProfile("Build all");
                callBuild();
                changed=true;
                ProfilerV2.pop(profile);
            }else{
                profile=null;

                if(ProfilerV2.isActive())
                    profile=ProfilerV2.pushProfile("Build indexed");

                for(int i = 0; i < modelList.size(); i++){
                    Model model=modelList.get(i);

                    if(model.matrixChangedThisFrame){
                        Profile profileaux=null;

                        if(ProfilerV2.isActive())
                            profileaux=ProfilerV2.pushProfile("Build-"+model.mr.gameObject.getName());

                        callBuildModel(i);
                        changed=true;
                        ProfilerV2.pop(profileaux);
                    }
                }

                ProfilerV2.pop(profile);
            }

            // Any native change turns VBO use off, trims the drawn triangles to the used total and
            // refreshes the bounding box. With no change the counter rises by one per build: after
            // a change, five unchanged builds take it to 5, and the sixth enables VBOs, which stay
            // on until the next change.
            if(changed){
                framesWithoutVBO=0;
                vertices.setVboEnabled(false);
                triangles.setVboEnabled(false);

                vertex.limitTriangles(usedTriangles);
                vertex.recalculateBoundingBox();
                vertex.getBoundingBox();
            }else if(framesWithoutVBO>=5){
                vertices.setVboEnabled(true);
                triangles.setVboEnabled(true);
            }else framesWithoutVBO++;

            return vertex;
        }

        return null;
    }

    public Vertex getRenderVertex(){
        return vertex;
    }
    /**
     * Holds the total of the last build that got past the threshold checks; add also raises it
     * between builds.
     */
    public int getRenderTriangles(){
        return usedTriangles;
    }


    public boolean isRequireMinimalResources(){
        return requireMinimalResources;
    }
    public void setRequireMinimalResources(boolean requireMinimalResources){
        this.requireMinimalResources=requireMinimalResources;
    }

    /**
     * Compares references only, not contents, so edits made in place inside the same buffers do
     * not count here. add stores only the vertex, position and index buffers, so a renderer with
     * normals, UVs or tangents reports Vertex on its first check.
     */
    private UpdateMode checkModelChanges(Model model){
        ModelRenderer mr=model.mr;
        Vertex vertex=mr.getVertex();

        if(vertex==null)
            return UpdateMode.Exclude;
        if(vertex!=model.vertex)
            return UpdateMode.Vertex;
        if(vertex.getVertices()!=model.vertices)
            return UpdateMode.Vertex;
        if(vertex.getTriangles()!=model.triangles)
            return UpdateMode.Vertex;
        if(vertex.getNormals()!=model.normals)
            return UpdateMode.Vertex;
        if(vertex.getUVs()!=model.uvs)
            return UpdateMode.Vertex;
        if(vertex.getTangents()!=model.tangents)
            return UpdateMode.Vertex;
        if(vertex.getBiTangents()!=model.bitangents)
            return UpdateMode.Vertex;

        return UpdateMode.Nothing;
    }
    /**
     * Refreshes every cached reference, so the next checkModelChanges sees no difference, then
     * writes the model at the given offsets. Counts come from capacities: a 900-float position
     * buffer gives 300 vertices, and a 600-int index buffer gives 200 triangles.
     */
    private void updateModelAtBuffer(Model model,int id,int versOffset,int trisOffset){
        model.vertex=model.mr.getVertex();

        model.vertices=model.vertex.getVertices();
        model.triangles=model.vertex.getTriangles();
        model.normals=model.vertex.getNormals();
        model.uvs=model.vertex.getUVs();
        model.tangents=model.vertex.getTangents();
        model.bitangents=model.vertex.getBiTangents();

        model.verticesCount=model.vertices.getCapacity()/3;
        model.trianglesCount=model.triangles.getCapacity()/3;

        callUpdateModel(id,model.vertices,model.triangles,model.normals,model.uvs,model.tangents,model.bitangents,model.matrix,model.verticesCount,model.trianglesCount,versOffset,trisOffset);
    }

    /**
     * With a custom matrix, the listener's id is compared with the last one seen; otherwise the
     * renderer's matrixFrameID is. A Model starts at -999, so its first build normally copies a
     * matrix.
     */
    private void updateModelMatrix(Model model,BuildListener listener){
        if(listener.useCustomMatrix(model.mr)){
            int matrixID=listener.getMatrixID(model.mr);

            if(matrixID!=model.matrixFrameID){
                float[] mtx=listener.getMatrixFor(model.mr,tmpMatrix);

                model.matrixFrameID=matrixID;
                model.matrixChangedThisFrame=true;

                model.matrix.set(mtx);
            }else model.matrixChangedThisFrame=false;
        }else{
            if(model.matrixFrameID!=model.mr.matrixFrameID){
                model.matrix.set(model.mr.getRenderMatrix());

                model.matrixFrameID=model.mr.matrixFrameID;
                model.matrixChangedThisFrame=true;
            } else model.matrixChangedThisFrame=false;
        }
    }

    /**
     * Once set, every native wrapper that checks this flag throws; no code shown here sets it
     * back.
     */
    public boolean isGarbage(){
        return garbage;
    }
    public void setGarbage(){
        this.garbage=true;
    }

    /**
     * Native entry points that take raw buffer addresses; ptr is the handle returned by
     * nativeTryCreate.
     */
    public native static long nativeTryCreate(long versPtr,long trisPtr,long normsPtr,long uvsPtr,long tgtPtr,long binormPtr);
    public native static void nativeDeleteBuffer(long ptr);
    public native static void nativeUpdateModel(long ptr, int id, long versPtr, long trisPtr, long normsPtr, long uvsPtr, long tgtPtr, long binormPtr, int versCount, int trisCount, long mtxPtr, int versOffset, int trisOffset);
    public native static void nativeClearModels(long ptr,int maxModels);
    public native static void nativeBuild(long ptr);
    public native static void nativeBuildModel(long ptr, int id);

    /**
     * Callbacks that steer build: getMinimalObjects gates the whole build, the matrix methods
     * supply per-model transforms with an id that changes when the matrix does, and builded fires
     * for each batched model.
     */
    public interface BuildListener{
        int getMinimalObjects();

        boolean useCustomMatrix(ModelRenderer mr);
        int getMatrixID(ModelRenderer mr);
        float[] getMatrixFor(ModelRenderer mr,float[] dest);

        void builded(ModelRenderer mr);
    }

    /**
     * Exclude drops a model, Vertex forces its rewrite and a full rebuild, and Nothing leaves it
     * as it is.
     */
    private enum UpdateMode{
        Exclude,Nothing,Vertex
    }

    /**
     * Per-renderer cache of the buffers and counts last written to native memory, used to detect
     * changes and compute offsets.
     */
    private static class Model{
        ModelRenderer mr;
        Vertex vertex;
        NativeFloatBuffer vertices,normals,uvs,tangents,bitangents;
        NativeIntBuffer triangles;
        int verticesCount,trianglesCount;

        /**
         * Native 16-float buffer whose pointer is passed with each model update.
         */
        final NativeFloatBuffer matrix=new NativeFloatBuffer(16);
        int matrixFrameID=-999;
        boolean matrixChangedThisFrame=false;

        /**
         * Marks that the model's data must be written on the next update pass of build.
         */
        boolean updateModel=false;
    }
}
