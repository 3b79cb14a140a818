/*
 * A component that keeps a mesh and a material in step with the file paths in meshFile and
 * materialFile. Each parallelUpdate first adopts any model or material handed to a constructor.
 * Then makeScheduledChanges loads a mesh or material only when its path differs from the one
 * recorded in loadedMeshF or loadedMaterialF. After that the method works out allowRender, checks
 * the ancestors to see whether static batching must be turned off, and refreshes renderMatrix.
 * Whenever a vertex or material is adopted it gets addLink(this), and when it is replaced or
 * detached it gets removeLink(this). During world load, loadAsync runs the same loading as two
 * reported steps.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer;

import JAVARuntime.GizmoObjectMatrix;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils.GLCache;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialManager;
import com.evterio.hotelofslendrina.Engines.Engine.ObjController.ObjController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadProgress;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

public class ModelRenderer extends Component implements Serializable {
    public static final Class SERIALIZED_CLASS_TYPE = ModelRenderer.class;
    public static final String SERIALIZED_NAME = "ModelRenderer";

    public boolean disableGraphicsFovTesting;
    public enum BatchingChannel{
        Automatic,
        Dynamic,
        Static,
        Disabled
    }
    public static final int CUBE = 0x01C8;
    public static final int SPHERE = 0x01C9;
    public static final int CONE = 0x01CA;
    public static final int CYLINDER = 0x01CB;
    public static final int TORUS = 0x01CD;
    public static final int CIRCLE = 0x01CC;
    public static final int SQUARE = 0x01CE;
    public static final int SQUARE90 = 0x01CF;


    @Expose
    public char version = 0;
    @Expose
    public String meshFile = null;
    @Deprecated
    @Expose
    public boolean meshFileFromAssets = false;
    @Expose
    public InspectorEditor materialEditor = new InspectorEditor(false);
    @Expose
    public String materialFile;
    @Expose
    public boolean castShadow = true;
    @Expose
    public boolean wireFrame = false;
    @Expose
    public boolean dualFaceRenderer = false;
    @Expose
    public String tag = null;
    @Expose
    public BatchingChannel batchingChannel = BatchingChannel.Automatic;
    /**
     * This is the user's own opt-out; forcedDisableStaticBatching below is recomputed from the
     * hierarchy on every parallelUpdate.
     */
    public boolean disableStaticBatching = false;





    public boolean forcedDisableStaticBatching = false;

    /**
     * Holds the mesh path last applied; updateMesh compares it with meshFile and skips loading
     * while the two are equal.
     */
    public String loadedMeshF = null;
    public String loadedMaterialF = null;
    public boolean allowRender = true;
    /**
     * A 4x4 matrix as 16 floats, refreshed from the transform each parallelUpdate or copied in by
     * setRenderMatrix.
     */
    private final float[] renderMatrix = new float[16];
    /**
     * Starts at -1, is passed to updateMirrorMatrix, and is replaced by the id that call returns.
     */
    public int matrixFrameID = -1;

    private Model model;
    public Material material;
    public final float[] staticBatchingMatrix = new float[16];
    public Vertex staticBatchingVertex = null;
    public boolean overrideReload = false;



    /**
     * Created on first use by getGlCache, never in a constructor.
     */
    private GLCache glCache;

    static {
        // Runs once when the class loads and registers the component under the serialized name
        // "ModelRenderer" and the menu entry "Model".
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return "ModelRenderer";
            }

            @Override
            public String getDisplayMenu() {
                return "Model";
            }
        });
    }

    /**
     * Maps the two enums by constant name through valueOf, so both must keep the same names; an
     * unmatched name throws IllegalArgumentException.
     */
    public static BatchingChannel convertBatchingChannel(JAVARuntime.ModelRenderer.BatchingChannel sUnitType){
        return BatchingChannel.valueOf(sUnitType.toString());
    }
    public static JAVARuntime.ModelRenderer.BatchingChannel convertBatchingChannel(BatchingChannel unitType){
        return JAVARuntime.ModelRenderer.BatchingChannel.valueOf(unitType.toString());
    }


    public ModelRenderer() {
        super("ModelRenderer");
        allowRender = true;
        castShadow = true;
        meshFile = null;
        castShadow = true;
    }

    /**
     * Model and material are also stored as pending, so their links are added on the first
     * parallelUpdate rather than here.
     */
    public ModelRenderer(char version, String meshFile,
                         String materialFile, boolean castShadow, Model model, Material material, String loadedMaterialF, boolean allowRender) {
        super("ModelRenderer");
        this.version = version;
        this.meshFile = meshFile;
        this.materialFile = materialFile;
        this.castShadow = castShadow;
        this.model = model;
        this.material = material;
        this.loadedMaterialF = loadedMaterialF;
        this.allowRender = allowRender;
        this.constructorPendingModel = model;
        this.constructorPendingMaterial = material;
    }

    /**
     * Wraps the given vertex in a new Model; it is linked on the first parallelUpdate, and only if
     * it is loaded.
     */
    public ModelRenderer(Vertex vertex){
        super("ModelRenderer");
        this.model = new Model(vertex);
        this.constructorPendingModel = this.model;
    }

    /**
     * Don't use this
     */
    @Deprecated
    public ModelRenderer(String meshFile, Boolean meshFileFromAssets) {
        // The "@@ASSET@@" prefix is added at most once; a null meshFileFromAssets together with a
        // non-null path throws NullPointerException when it is unboxed.
        super("ModelRenderer");
        this.meshFile = meshFile;
        allowRender = true;
        castShadow = true;
        if(meshFile != null)
            if(meshFileFromAssets)
                if(!this.meshFile.startsWith("@@ASSET@@"))
                    this.meshFile = "@@ASSET@@"+meshFile;
    }

    /**
     * Don't use this
     */
    @Deprecated
    public ModelRenderer(String meshFile, Boolean meshFileFromAssets,
                         String materialFile) {
        super("ModelRenderer");
        this.meshFile = meshFile;
        castShadow = true;
        if(meshFile != null)
            if(meshFileFromAssets)
                if(!this.meshFile.startsWith("@@ASSET@@"))
                    this.meshFile = "@@ASSET@@"+meshFile;
        this.materialFile = materialFile;
        this.allowRender = true;
    }

    /**
     * Don't use this
     */
    @Deprecated
    public ModelRenderer(String meshFile, Boolean meshFileFromAssets,
                         String materialFile, boolean allowRender) {
        super("ModelRenderer");
        this.meshFile = meshFile;
        castShadow = true;
        if(meshFile != null)
            if(meshFileFromAssets)
                if(!this.meshFile.startsWith("@@ASSET@@"))
                    this.meshFile = "@@ASSET@@"+meshFile;
        this.materialFile = materialFile;
        this.allowRender = allowRender;
    }

    /**
     * Don't use this
     */
    @Deprecated
    public ModelRenderer(String meshFile, Boolean meshFileFromAssets,
                         String materialFile, boolean allowRender, boolean castShadow) {
        super("ModelRenderer");
        this.meshFile = meshFile;
        this.castShadow = castShadow;
        if(meshFile != null)
            if(meshFileFromAssets)
                if(!this.meshFile.startsWith("@@ASSET@@"))
                    this.meshFile = "@@ASSET@@"+meshFile;
        this.materialFile = materialFile;
        this.allowRender = allowRender;
    }

    public ModelRenderer(String meshFile, String materialFile) {
        super("ModelRenderer");
        this.meshFile = meshFile;
        castShadow = true;
        this.materialFile = materialFile;
        this.allowRender = true;
    }

    /**
     * Don't use this
     */
    @Deprecated
    public ModelRenderer(String meshFile, boolean meshFileFromAssets,
                         String materialFile, boolean castShadow) {
        // Unlike the Boolean overloads, this one leaves allowRender at its field default of true.
        super("ModelRenderer");
        this.meshFile = meshFile;
        this.materialFile = materialFile;
        this.castShadow = castShadow;
        if(meshFile != null)
            if(meshFileFromAssets)
                if(!meshFile.startsWith("@@ASSET@@"))
                    this.meshFile = "@@ASSET@@"+meshFile;
    }

    public ModelRenderer(String meshFile) {
        // The cast selects the two-String constructor, since a bare null would also match the
        // deprecated (String, Boolean) one.
        this(meshFile, (String) null);
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // The pending model is adopted once and then cleared; its vertex is linked only if it is
        // loaded.
        if(constructorPendingModel != null){
            model = constructorPendingModel;
            if(constructorPendingModel.isLoaded()){
                model.getVertex().addLink(this);
            }
            constructorPendingModel = null;
        }
        if(constructorPendingMaterial != null){
            this.material = constructorPendingMaterial;
            constructorPendingMaterial.addLink(this);
            constructorPendingMaterial = null;
        }
        makeScheduledChanges();
        // A frame renders only with a loaded model and a non-null material; wireframe mode then
        // turns rendering off regardless.
        allowRender = hasModel() && material != null;
        if(wireFrame){
            allowRender = false;
        }

        if(allowRender){
            forcedDisableStaticBatching = false;
            // any ancestor that ignores the parent matrix or is a model wheel rules out static batching
            GameObject imp = gameObject;
            while(imp != null){
                if(imp.transform == null)
                    break;
                if(imp.transform.isIgnoreParentMatrix()){
                    forcedDisableStaticBatching = true;
                    break;
                }
                VehicleWheel wheel = (VehicleWheel) imp.findComponent(Component.Type.VehicleWheel);
                if(wheel != null)
                    if(wheel.type == VehicleWheel.Type.Model){
                        forcedDisableStaticBatching = true;
                        break;
                    }
                imp = imp.parent;
            }
        }



        // Passes the last frame id and keeps the one that comes back for the next call.
        matrixFrameID = gameObject.transform.updateMirrorMatrix(renderMatrix, matrixFrameID);
    }

    @Override
    public Component clone() {
        // Only settings are copied; loadedMeshF and loadedMaterialF stay null, so the clone's
        // first parallelUpdate loads its own mesh and material from the copied paths.
        ModelRenderer c = new ModelRenderer();
        c.meshFile = meshFile;
        c.meshFileFromAssets = meshFileFromAssets;
        c.materialFile = materialFile;
        c.castShadow = castShadow;
        c.batchingChannel = batchingChannel;
        c.wireFrame = wireFrame;
        c.dualFaceRenderer = dualFaceRenderer;
        c.tag = tag;
        return c;
    }

    @Override
    public void onDetach() {
        // Releases both links and clears the loaded paths, so a reattached component reloads from
        // meshFile and materialFile.
        blueWireframeGizmo.setVertex(null);
        if(model != null)
            if(model.isLoaded()) {
                model.getVertex().removeLink(this);
            }
        model = null;
        if(material != null){
            material.removeLink(this);
        }
        material = null;
        loadedMaterialF = null;
        loadedMeshF = null;
        staticBatchingVertex = null;
        super.onDetach();
    }

    @Override
    public String getTittle() {
        return "ModelRenderer";
    }

    @Override
    public Type getType() {
        return Type.ModelRenderer;
    }

    /**
     * Gizmo matrices; onDetach clears the vertex of blueWireframeGizmo.
     */
    public final GizmoObjectMatrix blueWireframeGizmo = new GizmoObjectMatrix();
    public final GizmoObjectMatrix wireframeGizmo = new GizmoObjectMatrix();
    public boolean renderHasGizmo = false;

    /**
     * Returns this so setters can be chained.
     */
    public ModelRenderer setRenderHasGizmo(boolean renderHasGizmo) {
        this.renderHasGizmo = renderHasGizmo;
        return this;
    }

    public Camera cameraAttachment = null;

    public ModelRenderer setCameraAttachment(Camera cameraAttachment) {
        this.cameraAttachment = cameraAttachment;
        return this;
    }

    public boolean overideWireFramePixels = false;
    public int wireFramePixels = 1;

    public boolean isDisableGraphicsFovTesting() {
        return disableGraphicsFovTesting;
    }

    public void setDisableGraphicsFovTesting(boolean disableGraphicsFovTesting) {
        this.disableGraphicsFovTesting = disableGraphicsFovTesting;
    }

    public boolean isDisableStaticBatching() {
        return disableStaticBatching;
    }

    public void setDisableStaticBatching(boolean disableStaticBatching) {
        this.disableStaticBatching = disableStaticBatching;
    }

    public BatchingChannel getBatchingChannel() {
        return batchingChannel;
    }

    public ModelRenderer setBatchingChannel(BatchingChannel batchingChannel) {
        this.batchingChannel = batchingChannel;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public ModelRenderer setTag(String tag) {
        this.tag = tag;
        return this;
    }



    /**
     * Mesh first, then material; each step does nothing while its path matches the one already
     * loaded.
     */
    public void makeScheduledChanges(){
        updateMesh(null);
        updateMaterial();
    }

    private interface UpdateMeshListener{
        void setProgress(float p);
    }

    /**
     * The listener may be null; progress is forwarded only from the .vertex import.
     */
    private void updateMesh(UpdateMeshListener listener){
        if(meshFile != null && !meshFile.isEmpty()){
            if(loadedMeshF != null){
                if(loadedMeshF.equals(meshFile))
                    return;
            }
            // The path is recorded before loading, so a failed load is not retried every frame
            // until meshFile changes.
            loadedMeshF = meshFile;
            VertexManager.ImportProgress prg = null;
            if(listener!=null){
                prg = new VertexManager.ImportProgress() {
                    @Override
                    public void setProgress(float progress) {
                        listener.setProgress(progress);
                    }
                };
            }
            Context context = Main.getContext();
            String file = meshFile;
            boolean fa = false;
            // For example, "@@ASSET@@chair.obj" gives fa true and file "chair.obj". replace
            // removes every occurrence of the prefix, not only the leading one.
            if(file.startsWith("@@ASSET@@")){
                fa = true;
                file = file.replace("@@ASSET@@", "");
            }
            if(file.endsWith(".obj")){
                // Loaded vertices are looked up by the full prefixed name, so "@@ASSET@@chair.obj"
                // is reused when present, and otherwise importObj("chair.obj", true) is called.
                String m = file;
                if(fa){
                    m = "@@ASSET@@"+file;
                }
                Vertex v = VertexManager.findVertex(m);
                if(v != null){
                    Model model = new Model(v);
                    setModelInternal(model);
                }else {
                    Vertex vertex = ObjController.importObj(file, fa);
                    Model model = new Model(vertex);
                    setModelInternal(model);
                }
            }else if(file.endsWith(".vertex")){
                try {
                    Vertex vertex = VertexManager.importVertex(file, fa, context, false, prg);
                    Model model = new Model(vertex);
                    setModelInternal(model);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
            }else {
                // An unknown extension clears the model, and setModelInternal(null) also sets
                // meshFile to null.
                setModelInternal(null);
            }
        }else {
            // With an empty path, the model is cleared only if one was loaded, so repeated frames
            // do nothing.
            if(loadedMeshF != null){
                setModelInternal(null);
                loadedMeshF = null;
            }
        }
    }
    private void updateMaterial(){
        if(materialFile != null && !materialFile.isEmpty()){
            if (loadedMaterialF != null) {
                // A material loads only when its path changes or nothing has been loaded yet.
                // tryLoad may return null, yet loadedMaterialF is still set, so a missing file is
                // not retried each frame.
                if (!loadedMaterialF.equals(materialFile)) {
                    material = MaterialManager.tryLoad(materialFile);
                    if (material != null)
                        material.addLink(this);
                    loadedMaterialF = materialFile;
                    reloadInspector();
                }
            } else {
                material = MaterialManager.tryLoad(materialFile);
                if (material != null)
                    material.addLink(this);
                loadedMaterialF = materialFile;
                reloadInspector();
            }
        }else {
            // An empty path unlinks and drops the current material.
            if(material != null)
                material.removeLink(this);
            material = null;
            loadedMaterialF = null;
        }
    }

    /**
     * Created on the first call and reused after that.
     */
    public GLCache getGlCache() {
        if(glCache == null){
            glCache = new GLCache();
        }
        return glCache;
    }

    public boolean hasModel(){
        // getModel never returns null, because it builds an empty Model when none is set.
        if(getModel().isLoaded())
            return true;
        else
            return false;
    }
    public Vertex getVertex(){
        if(getModel().isLoaded()){
            return getModel().getVertex();
        }else {
            return null;
        }
    }
    public Model getModel() {
        if(model == null){
            model = new Model();
        }
        return model;
    }
    /**
     * Does nothing when old and new share one vertex, which avoids dropping and re-adding the same
     * link. A vertex unknown to VertexManager is registered under a random UUID. A null or
     * unloaded model also clears meshFile, so updateMesh then takes its empty-path branch.
     */
    private void setModelInternal(Model model){
        if(this.model != null)
            if(model != null)
                if(this.model.isLoaded() && model.isLoaded())
                    if(this.model.getVertex() == model.getVertex())
                        return;
        if(this.model != null)
            if(this.model.isLoaded()) {
                this.model.getVertex().removeLink(this);
            }
        if(model != null){
            if(model.isLoaded()) {
                this.model = model;
                this.loadedMeshF = meshFile;
                if(model.getVertex() != null)
                    model.getVertex().addLink(this);
                if(!VertexManager.contains(model.getVertex()))
                    VertexManager.addVertex(StringUtils.randomUUID(), model.getVertex());
            }else {
                this.meshFile = null;
                this.model = null;
                this.loadedMeshF = null;
            }
        }else {
            this.meshFile = null;
            this.model = null;
            this.loadedMeshF = null;
        }
    }

    /**
     * Same rules as setModelInternal, except that meshFile and loadedMeshF are taken from the
     * vertex's file. The two then match, so the next updateMesh does not replace this model.
     */
    public void setModel(Model model) {

        if(this.model != null)
            if(model != null)
                if(this.model.isLoaded() && model.isLoaded())
                    if(this.model.getVertex() == model.getVertex())
                        return;


        if(this.model != null)
            if(this.model.isLoaded()) {
                this.model.getVertex().removeLink(this);
            }

        if(model != null){
            if(model.isLoaded()) {
                this.meshFile = model.getVertex().file;
                this.loadedMeshF = model.getVertex().file;
                this.model = model;
                if(model.getVertex() != null)
                    model.getVertex().addLink(this);
                if(!VertexManager.contains(model.getVertex())){
                    VertexManager.addVertex(StringUtils.randomUUID(), model.getVertex());
                }
            }else {
                this.meshFile = null;
                this.model = null;
                this.loadedMeshF = null;
            }
        }else {
            this.meshFile = null;
            this.model = null;
            this.loadedMeshF = null;
        }
    }
    /**
     * Compares by identity. Both file fields are set to the material's file, so updateMaterial
     * sees no change and does not reload. A material not yet on the controller is registered with
     * MaterialManager. Passing null unlinks the old material and leaves the file fields as they
     * were.
     */
    public void setMaterial(Material material){
        if(this.material != material){
            if(this.material != null)
                this.material.removeLink(this);
            this.material = material;
            if(this.material != null) {
                this.material.addLink(this);
                loadedMaterialF = material.getFile();
                materialFile = material.getFile();
                overrideReload = true;
                if(!material.isOnController)
                    MaterialManager.addMaterial(material);
            }
        }
    }
    /**
     * These are set by constructors and consumed and cleared by the first parallelUpdate.
     */
    private Model constructorPendingModel;
    private Material constructorPendingMaterial;


    @Override
    public int countAsync() {
        return 2;
    }

    @Override
    public void loadAsync(WorldLoadProgress listener) {
        // notifyFinish runs after each step even when its path is empty, so the listener always
        // receives exactly two finishes.
        if(meshFile != null && !meshFile.isEmpty()){
            listener.setMessage("("+gameObject.getName()+"),(ModelRenderer),(Loading Model),("+meshFile+")");
            updateMesh(new UpdateMeshListener() {
                @Override
                public void setProgress(float p) {
                    listener.setStepProgress(p);
                }
            });
        }
        listener.notifyFinish();
        if(materialFile != null && !materialFile.isEmpty()){
            listener.setMessage("("+gameObject.getName()+"),(ModelRenderer),(Loading Material),("+materialFile+")");
            listener.setStepProgress(0);
            updateMaterial();
            listener.setStepProgress(1);
        }
        listener.notifyFinish();
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }
    JAVARuntime.Component run;

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Creates the runtime wrapper once and caches it in run; setRuntime can replace it.
        if(run == null)
            return run = new JAVARuntime.ModelRenderer(this);
        else
            return run;
    }

    // -----------------------------------------------------------
    // serialization
    // -----------------------------------------------------------

    @Override
    public void onDeserialized() {
        // Turns the legacy flag into the "@@ASSET@@" prefix. The flag is reset only when the
        // prefix is added here, so a path that already has it keeps the flag true.
        if(meshFile != null){
            if(meshFileFromAssets){
                if(!meshFile.startsWith("@@ASSET@@")) {
                    meshFile = "@@ASSET@@" + meshFile;
                    meshFileFromAssets = false;
                }
            }
        }
    }

    @Override
    public JsonElement serialize(Context context) {
        return super.serialize(context);
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * Copies the values in, then replaces the frame id with a random value from
     * RandomF.intRange(-999999, 999999), so the id given to updateMirrorMatrix on the next
     * parallelUpdate is no longer the one that call returned.
     */
    public void setRenderMatrix(float[] matrix) {
        MatrixUtils.copy(matrix, renderMatrix);
        matrixFrameID = RandomF.intRange(-999999, 999999);
    }
}
