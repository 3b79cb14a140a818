/*
 * Places many copies of one template mesh, one per HPO entry with its own matrix, using a JSON
 * file that is loaded on a background thread. It draws the copies either by registering with the
 * graphics engine (dynamic) or by merging the copies into large vertex chunks, each drawn by its
 * own ModelRenderer (bake). Each update first drains the add and remove queues and reloads the
 * file if the path changed, then acts on the mode: DYNAMIC always registers, BAKE draws the baked
 * chunks, and AUTOMATIC draws dynamically until a bake that matches the current HPO count exists.
 * The AtomicBoolean blockUpdate is shared by the update thread, the file loader thread and the
 * bake job queued on HPOPGenQueue; while it is set, updates leave the HPO list alone and isLoaded
 * reads false. When serialize finds unsaved changes and the game is stopped, the file is saved
 * without bake data on a separate thread.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP;

import JAVARuntime.Console;
import JAVARuntime.Log;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.evterio.hotelofslendrina.Activities.Editor.Tasks.AbsCallBacks;
import com.evterio.hotelofslendrina.Activities.Editor.Tasks.EditorTask;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Material.BakeQueue;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HPOP extends Component implements Serializable {
    private static final int MAX_TRIANGLES_PER_BAKE_CHUNK = 16777216 * 2;
    /**
     * generateBake divides this by the template mesh's vertex count to get the number of HPOs per
     * baked chunk; for example, a 1000-vertex mesh gives 524288000 / 1000 = 524288 HPOs per chunk.
     */
    private static final int MAX_VERTICES_PER_BAKE_CHUNK = 524288000;

    /**
     * Used both by the ComponentDictionary registration and as the component name that the
     * constructors pass to super.
     */
    public static final String SERIALIZED_NAME = "HPOP";
    public static final Class SERIALIZED_CLASS_TYPE = HPOP.class;

    /**
     * AUTOMATIC draws dynamically while a bake is pending and then switches to the bake; DYNAMIC
     * never bakes; BAKE draws the baked chunks and schedules a new bake whenever none exists.
     */
    public enum ModeType {
        AUTOMATIC, DYNAMIC, BAKE
    }

    public enum EditType {
        None, Add, Remove
    }

    /**
     * enabled becomes true at the end of every update pass that is not blocked.
     */
    public transient Component component;
    public transient boolean enabled;

    @Expose
    public boolean enableMaxRenderDistance = false;
    @Expose
    public float maxRenderDistance = 150f;

    @Expose
    public ModeType type = ModeType.AUTOMATIC;

    /**
     * getAppliedPivot creates this on demand, so a missing value in a saved file reads as a fresh
     * Vector3.
     */
    @Expose
    private Vector3 appliedPivot = null;
    public Vector3 pivot = null;

    /**
     * update uses this for migration: a value below 2 turns DYNAMIC into AUTOMATIC, and a value
     * below 3 forces keepScaleSquare on; both steps raise version so each runs once.
     */
    private static final int CURRENT_VERSION = 3;
    private static final int CHUNK_MARGIN = 2;

    // --------------------------
    // properties:
    // --------------------------
    @Expose
    public boolean randomizeRotX = false;
    @Expose
    public boolean randomizeRotY = true;
    @Expose
    public boolean randomizeRotZ = false;
    /**
     * generateBake overwrites this on every bake with the computed chunk size, so the saved value
     * only reflects the most recent bake.
     */
    @Expose
    public int HPOS_PER_VERTEX = 256;
    @Expose
    public Vector3 minScale = new Vector3(0.8f);
    @Expose
    public Vector3 maxScale = new Vector3(1.2f);
    @Expose
    public boolean keepScaleSquare = true;
    @Expose
    public boolean castShadow = true;
    @Expose
    private int version = CURRENT_VERSION;


    // --------------------////////////////////
    // Editor:
    // --------------------////////////////////

    @Expose
    public float editorBrushSize = 5f;
    @Expose
    public float editorObjectSize = 2f;
    @Expose
    public EditType editType = EditType.None;
    @Expose
     public boolean softBrush = false;
    @Expose
    public int selectedBrushID = 0;

    private transient boolean calculateFov = false;

    /**
     * Set by the AUTOMATIC and BAKE paths and by invalideBake; update consumes it only once the
     * template renderer has both a vertex and a model.
     */
    private transient boolean scheduleBakeGen = false;
    /**
     * When true, a finished bake leaves changesSaved alone; the bake job resets it to false after
     * each run.
     */
    private transient boolean scheduleBakeGenDisableSave = false;

    /**
     * Held while the file loads on a background thread and while a bake job runs, so update and
     * makeScheduledChanges leave the HPO list and bake data untouched until the worker releases
     * it.
     */
    private transient AtomicBoolean blockUpdate = new AtomicBoolean();

    /**
     * Set only by the bake job, when every chunk was built without error (or when there was no
     * template vertex); clearBakes resets it.
     */
    private transient AtomicBoolean bakeGenerated = new AtomicBoolean();
    /**
     * Holds the HPO count captured when the bake was scheduled; AUTOMATIC mode compares it with
     * the live count, so with a bake of 500 HPOs, adding one gives 501 ≠ 500, the bake flag is
     * dropped and dynamic drawing resumes.
     */
    private transient int bakeGeneratedCount = 0;

    /**
     * Reset to zero each time AUTOMATIC mode schedules a new bake.
     */
    private transient float genDelay = 0;
    private transient float genDelaySec = RandomF.floatRange(0.8f, 1.2f);

    /**
     * Written per HPO while a chunk is built and read by the editor task's progress label.
     */
    private transient AtomicInteger bakeGenPercentage = new AtomicInteger();

    /**
     * Tracks registration with Engine.graphicsEngine, so addHPOP and removeHPOP are each called
     * once per change between dynamic and non-dynamic states.
     */
    private transient boolean onGraphicsEngine;

    static {
        // Runs once when the class loads and lists the component under the "Scenario" menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Scenario";
            }
        });
    }

    /**
     * Edit queues that addHPO and removeHPO fill from any caller; makeScheduledChanges moves them
     * into the live HPO list, but only while blockUpdate is clear.
     */
    public transient List<HPO> appendHPOs = Collections.synchronizedList(new LinkedList<>());
    public transient List<HPO> removeHPOs = Collections.synchronizedList(new LinkedList<>());

    /**
     * Set on every update: false while a load or bake blocks updates or while a bake is being
     * scheduled, true otherwise.
     */
    public AtomicBoolean isLoaded = new AtomicBoolean(false);

    /**
     * The template whose vertex and material are copied for every HPO; it is never drawn as a
     * single object, because enabled and allowRender are forced false each frame.
     */
    @Expose
    private ModelRenderer meshRenderer;

    /**
     * Compared with loadedFile in makeScheduledChanges; whenever the two differ, the file is
     * reloaded from this path.
     */
    @Expose
    private String hpopFilePath;
    private transient String loadedFile;

    /**
     * Cleared by every edit and by finished bakes; serialize saves the file while this is false
     * and the game is stopped.
     */
    @Expose
    private boolean changesSaved;

    /**
     * Holds the HPO list, the baked vertex chunks and their renderers; it stays null until the
     * background load succeeds.
     */
    public transient HPOPFile hpopFile;

    /**
     * In AUTOMATIC mode isLoaded is set to this flag's previous value, so the first pass that
     * schedules a bake reports false and later passes report true.
     */
    public AtomicBoolean automaticGenTrigger = new AtomicBoolean(false);
    /**
     * Passes the literal "HPOP", which equals SERIALIZED_NAME.
     */
    public HPOP() {
        super("HPOP");
    }

    public HPOP(ModelRenderer meshRenderer, String hpopFilePath) {
        super(SERIALIZED_NAME);
        this.meshRenderer = meshRenderer;
        this.hpopFilePath = hpopFilePath;
    }

    public HPOP(String hpopFilePath) {
        super(SERIALIZED_NAME);
        this.hpopFilePath = hpopFilePath;
    }

    /**
     * Flipped on every call to isCalculateDistance.
     */
    boolean calculateDistance = false;

    /**
     * Turns off the template renderer before starting it, then drains the queues and starts the
     * first file load.
     */
    @Override
    public void start(GameObject gameObject,boolean isEditor){
        super.start(gameObject,isEditor);
        ((ModelRenderer) getMeshRenderer()).enabled = false;
        getMeshRenderer().start(gameObject,isEditor);
        makeScheduledChanges();
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // Queues are drained and a pending reload is started before any mode logic, so the checks
        // below see the newest list or a held blockUpdate.
        makeScheduledChanges();

        if (version < 2) {
            version = 2;
            if (type == ModeType.DYNAMIC) {
                type = ModeType.AUTOMATIC;
            }
        }

        if (version < 3) {
            version = CURRENT_VERSION;
            this.keepScaleSquare = true;
        }

        // With no file loaded (still loading or failed), the component reports loaded and does
        // nothing else.
        if (hpopFile != null) {

            // An empty HPO list ends the pass early, so nothing is registered with the engine and
            // nothing is baked.
            if (getHpos().size() == 0) {
                getIsLoaded().set(true);
                return;
            }

            if (type == ModeType.AUTOMATIC) {
                // A finished bake is reused only while no worker holds the block and the HPO count
                // still equals the count captured when the bake was scheduled.
                if (bakeGenerated.get() && !blockUpdate.get()) {
                    if (bakeGeneratedCount == getHpos().size()) {
                        // setting transform state for baking:
                        gameObject.transform.setPosition(0.0f);
                        gameObject.transform.setRotationIdentity();
                        gameObject.transform.setScale(1.0f);

                        // --------------
                        workBake(isEditor, true);
                        getIsLoaded().set(true);
                    } else {
                        // The count changed since the bake, so the flag is dropped and the dynamic
                        // branch below runs this same frame.
                        bakeGenerated.set(false);
                    }
                }

                // AUTOMATIC falls back to dynamic drawing and schedules a fresh bake, which update
                // starts once the template has a model.
                if (!bakeGenerated.get()) {
                    workDynamic(isEditor);
                    if (!blockUpdate.get()) {

                        // Created again if it is null, for example after deserialization skipped
                        // the initializer.
                        if (automaticGenTrigger == null) automaticGenTrigger = new AtomicBoolean();

                        getIsLoaded().set(automaticGenTrigger.get());
                        scheduleBakeGen = true;
                        genDelay = 0;

                        automaticGenTrigger.set(true);
                    }
                }
            }

            if (!blockUpdate.get()) {
                // ----------------------
                // ----------------------
                // ----------------------
                if (scheduleBakeGen) {
                    // the bake waits until the mesh renderer has a model
                    if (getMeshRenderer().getVertex() != null && getMeshRenderer().hasModel()) {
                        // Old chunks are freed and their renderers detached before the new bake;
                        // the count is captured now so that later comparisons can detect edits
                        // made after this point.
                        getIsLoaded().set(false);

                        clearBakes();
                        bakeGeneratedCount = getHpos().size();
                        // generateBake sets blockUpdate before it returns, so the check just below
                        // skips the mode work for this frame.
                        generateBake();
                        scheduleBakeGen = false;
                    }
                }
                if (!blockUpdate.get()) {

                    // ----------------------
                    // ----------------------
                    // ----------------------
                    if (type == ModeType.DYNAMIC) {
                        // DYNAMIC mode draws through the graphics engine every unblocked frame and
                        // reports loaded right away.
                        workDynamic(isEditor);
                        getIsLoaded().set(true);
                    } else if (type == ModeType.BAKE) {
                        workBake(isEditor, false);
                        getIsLoaded().set(true);

                        // BAKE mode has no dynamic fallback, so when no bake exists and nothing
                        // blocks updates, one is scheduled for the next pass.
                        if (!bakeGenerated.get() && !blockUpdate.get()) {
                            scheduleBakeGen = true;
                        }
                    }
                }

                // ----------------------
                // ----------------------
                // ----------------------
                enabled = true;
            } else {
                // A load or bake is still running, so callers waiting on isLoaded keep waiting.
                getIsLoaded().set(false);
            }
        } else {
            getIsLoaded().set(true);
        }
    }

    /**
     * Registers this component with the graphics engine on first use, then updates the template
     * renderer so its model stays current while its own drawing stays off.
     */
    private void workDynamic(boolean isEditor){
        // Dynamic
        // --------------
        if(!onGraphicsEngine){
            Engine.graphicsEngine.addHPOP(this);
            onGraphicsEngine = true;
        }

        ((ModelRenderer) getMeshRenderer()).enabled = false;
        getMeshRenderer().update(gameObject,isEditor);
        getMeshRenderer().allowRender = false;
        getMeshRenderer().castShadow = castShadow;
    }

    /**
     * Unregisters from the graphics engine, then makes sure there is one ModelRenderer per baked
     * vertex chunk and points each renderer at the object's current global matrix.
     */
    private void workBake(boolean isEditor,boolean isAutomatic){
        // Bake
        // --------------
        if(onGraphicsEngine){
            Engine.graphicsEngine.removeHPOP(this);
            onGraphicsEngine = false;
        }

        ((ModelRenderer) getMeshRenderer()).enabled = false;
        getMeshRenderer().disabledUpdate(gameObject,isEditor);
        getMeshRenderer().allowRender = false;

        try {
            if(hpopFile != null) {
                // When the number of renderers does not match the number of chunks, every old
                // renderer is detached and the list is refilled with nulls; for example, 3 chunks
                // and 0 renderers give 3 null slots, which the loop below fills.
                if(hpopFile.getBakeVertexes().size() != hpopFile.getBakeRenderer().size()){
                    for(ModelRenderer modelRenderer : hpopFile.getBakeRenderer()){
                        if(modelRenderer != null){
                            modelRenderer.onDetach();
                        }
                    }
                    hpopFile.getBakeRenderer().clear();

                    for(int i = 0; i < hpopFile.getBakeVertexes().size(); i++){
                        hpopFile.getBakeRenderer().add(null);
                    }
                }

                for (int i = 0; i < hpopFile.getBakeVertexes().size(); i++) {
                    Vertex vertex = hpopFile.getBakeVertexes().get(i);
                    ModelRenderer mr = hpopFile.getBakeRenderer().get(i);

                    // Slots are filled on demand with renderers that share the template's material
                    // and have static batching off.
                    if(mr == null){
                        mr = new ModelRenderer("", "");

                        mr.enabled = true;
                        mr.setModel(new Model(vertex));
                        mr.setMaterial(getMeshRenderer().material);
                        mr.disableStaticBatching = true;
                        try{
                            hpopFile.getBakeRenderer().set(i,mr);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The model is set and applied on every call, not only when the renderer is
                    // created.
                    mr.setModel(new Model(vertex));
                    mr.makeScheduledChanges();

                    mr.enabled = true;
                    mr.gameObject = this.gameObject;
                    mr.setRenderMatrix(gameObject.transform.getTmpGlobalMatrix());
                    mr.allowRender = true;
                    mr.castShadow = castShadow;
                    mr.disableStaticBatching = true;
                }
            }
        } catch (NullPointerException e) {
            // A null found partway through is printed and ignored, so this frame's update still
            // finishes.
            e.printStackTrace();
        }
    }

    /**
     * A disabled component leaves the graphics engine but keeps applying the template renderer's
     * pending changes.
     */
    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject,isEditor);
        if(onGraphicsEngine){
            Engine.graphicsEngine.removeHPOP(this);
            onGraphicsEngine = false;
        }
        getMeshRenderer().makeScheduledChanges();
    }

    /**
     * Does nothing while blockUpdate is held. Otherwise it applies queued additions before
     * removals, so an HPO queued in both ends up removed, and it starts a background reload when
     * the file path changed.
     */
    private void makeScheduledChanges() {
        if (!blockUpdate.get()) {
            if (!appendHPOs.isEmpty()) {
                try {
                    getHpos().addAll(appendHPOs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appendHPOs.clear();
            }

            if (!removeHPOs.isEmpty()) {
                try {
                    getHpos().removeAll(removeHPOs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removeHPOs.clear();
            }
            getMeshRenderer().makeScheduledChanges();

            // loadedFile is updated before the thread starts, so later calls do not start a second
            // load, and blockUpdate stays held until the thread finishes.
            if (loadedFile == null || !loadedFile.equals(hpopFilePath)) {
                loadedFile = hpopFilePath;
                blockUpdate.set(true);
                changesSaved = true;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // First attempt: parse the whole file, including the baked vertex
                            // data.
                            hpopFile = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(hpopFilePath), HPOPFile.class);
                        } catch(OutOfMemoryError e){
                            // After running out of memory, the file is parsed again from a stream
                            // with the bakeVertexes field skipped; the bake flag is still false,
                            // so the bake is scheduled again by update.
                            try {
                                Gson json = new GsonBuilder()
                                        .excludeFieldsWithoutExposeAnnotation()
                                        .setExclusionStrategies(new ExclusionStrategy() {
                                            @Override
                                            public boolean shouldSkipField(FieldAttributes f) {
                                                if(f.getName().equals("bakeVertexes")){
                                                    return true;
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean shouldSkipClass(Class<?> clazz) {
                                                return false;
                                            }
                                        })
                                        .create();

                                InputStream inputStream = Core.classExporter.getInputStream(hpopFilePath);
                                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                                hpopFile = json.fromJson(reader, HPOPFile.class);

                                Log log = new Log();
                                log.setTittle("Failed to load HPOPFile (" + hpopFilePath + ") out of memory error");
                                log.setMessage("This HPOPFile was loaded without bake information due to OutOfMemory error, the bake will be regenerated automatically, maybe to many HPOs on the file? you can split in 2 or more HPOPs");
                                Console.log(log);
                            } catch (OutOfMemoryError e2){
                                Log log = new Log();
                                log.setTittle("Failed to load HPOPFile (" + hpopFilePath + ") out of memory error");
                                log.setMessage("Maybe to many HPOs on the file? you can split in 2 or more HPOPs");
                                Console.log(log);
                                e2.printStackTrace();
                            } catch (Exception e2) {
                                Console.log("Failed to load HPOPFile: " + hpopFilePath);
                                e2.printStackTrace();
                            }
                        } catch (Exception e) {
                            Console.log("Failed to load HPOPFile: " + hpopFilePath);
                            e.printStackTrace();
                        }

                        // Reached after every caught outcome, including failure, so update
                        // resumes; hpopFile stays null if both attempts failed.
                        blockUpdate.set(false);
                    }
                }).start();
            }
        }
    }

    /**
     * Does nothing when no file is loaded or the path is null or empty; the write goes through
     * HPOPFile.saveWithouBake on a new thread, and any exception only logs a console message.
     */
    public void SaveFile(Context context){
        if(hpopFile != null){
            if(hpopFilePath != null && !hpopFilePath.isEmpty()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HPOPFile.saveWithouBake(hpopFile, hpopFilePath,loadedFile, context);
                        } catch (Exception e) {
                            Console.log("Failed to save HPOP, something wen't wrong");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Copies only a clone of the template renderer and the file path; the copy loads its own
     * HPOPFile, and its other settings keep their defaults.
     */
    @Override
    public Component clone() {
        return new HPOP(
            (ModelRenderer) meshRenderer.clone(),
            hpopFilePath
        );
    }

    @Override
    public void onDetach(){
        // Exceptions while unregistering are ignored so that clearBakes and super.onDetach always
        // run.
        try {
            if (onGraphicsEngine) {
                Engine.graphicsEngine.removeHPOP(this);
                onGraphicsEngine = false;
            }
        }catch(Exception e){

        }
        clearBakes();
        super.onDetach();
    }

    @Override
    public Type getType() {
        return Type.HPOP;
    }

    @Override
    public String getTittle() {
        return "HPOP";
    }

    /**
     * Returns the live list from the file; when no file is loaded it returns a new empty list, and
     * anything added to that list is discarded.
     */
    public ArrayList<HPO> getHpos() {
        if(hpopFile != null) {
            return hpopFile.getHpos();
        }
        return new ArrayList<>();
    }

    /**
     * Has no null check, so calling it before the file loads throws NullPointerException.
     */
    public ArrayList<HPO> getHposNonCheck(){
        return hpopFile.getHpos();
    }

    /**
     * Creates an empty non-static renderer on first access, so callers never see null.
     */
    public ModelRenderer getMeshRenderer() {
        if(meshRenderer == null){
            meshRenderer = new ModelRenderer("", (Boolean) false);
        }
        return meshRenderer;
    }

    // toggles the flag and returns its new value
    public boolean isCalculateDistance() {
        // Each call flips the field, so two calls in a row return opposite values.
        return (calculateDistance = !calculateDistance);
    }

    public Vector3 getAppliedPivot() {
        if(appliedPivot == null){
            appliedPivot = new Vector3();
        }
        return appliedPivot;
    }

    // ------------------------------------------------------
    //  bake generator
    // ------------------------------------------------------

    private void clearBakes(){
        // Runs only when bake vertices exist: it removes each chunk from VertexManager, detaches
        // every bake renderer, nulls the vertex list and resets both bake flags.
        if(hpopFile != null && hpopFile.bakeVertexes != null){
            for(Vertex vertex : hpopFile.getBakeVertexes()){
                VertexManager.remove(vertex);
            }
            hpopFile.getBakeVertexes().clear();

            for(ModelRenderer modelRenderer : hpopFile.getBakeRenderer()){
                if(modelRenderer != null){
                    modelRenderer.onDetach();
                }
            }
            hpopFile.getBakeRenderer().clear();

            hpopFile.bakeVertexes = null;
            bakeGenerated.set(false);
            bakeGeneratedCount = 0;
        }
    }

    /**
     * The HPO is only queued; it joins the live list on the next unblocked makeScheduledChanges.
     */
    public void addHPO(HPO hpo) {
        tryAdding(hpo,0);
        changesSaved = false;
    }

    /**
     * Retries after ConcurrentModificationException up to three times, so there are at most four
     * attempts, and the last failure is only printed.
     */
    private void tryAdding(HPO hpo, int tries){
        try{
            appendHPOs.add(hpo);
        }catch (ConcurrentModificationException c){
            c.printStackTrace();
            if(tries < 3){
                tryAdding(hpo, tries + 1);
            }
        }
    }

    public void removeHPO(HPO hpo) {
        removeHPOs.add(hpo);
        changesSaved = false;
    }

    public void removeHPO(ArrayList<HPO> toDelete) {
        removeHPOs.addAll(toDelete);
        changesSaved = false;
    }

    /**
     * Queues every HPO in the live list at call time; HPOs added later are not included.
     */
    public void removeAllHPO() {
        removeHPOs.addAll(getHpos());
        changesSaved = false;
    }

    public void invalidateSave(){
        changesSaved = false;
    }

    public void generateBake(){
        // The block is set before the job is queued, so update stops changing the list while the
        // job reads it; the job clears the block when it finishes or fails.
        blockUpdate.set(true);

        meshRenderer.makeScheduledChanges();
        bakeGenPercentage.set(0);

        HPOPGenQueue.add(new BakeQueue() {
            @Override
            public void execute() {
                // The progress label strips "hpop" from the object name, ignoring case; names of
                // 11 or more characters are cut to 10, have one trailing space dropped and get
                // "..", so "Forest Grass HPOP" becomes "Forest Gra..".
                EditorTask editorTask = new EditorTask(new AbsCallBacks() {
                    @Override
                    public String refresh() {
                        try{
                            String hpopName = gameObject.getName();

                            if(hpopName != null && !hpopName.isEmpty()){
                                hpopName = hpopName.replaceAll("(?i)hpop", "");
                            }else{
                                return "Baking HPOP";
                            }

                            hpopName = hpopName.replaceAll("(?i)hpop", "");

                            int maxLenght = 11;

                            if(hpopName.length() >= maxLenght){
                                hpopName = hpopName.substring(0, maxLenght -1);

                                if(hpopName.endsWith(" ")) {
                                    hpopName = hpopName.substring(0, hpopName.length() - 1);
                                }

                                hpopName += "..";
                            }

                            if(hpopName != null && !hpopName.isEmpty()){
                                return "Baking "+hpopName+" "+bakeGenPercentage.get()+"%";
                            }

                            return "Baking HPOP " + bakeGenPercentage.get() + "%";
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return "";
                    }
                });

                try {
                    if(hpopFile != null && meshRenderer != null) {
                        Vertex hpoVertex = meshRenderer.getVertex();

                        // generate chunks
                        if(hpoVertex != null) {
                            // A 400-vertex template gives 524288000 / 400 = 1310720 HPOs per
                            // chunk, so 1000 HPOs fit in one chunk. A template with more than
                            // 524288000 vertices gives 0, which is raised to 1 and then goes to
                            // the failure branch. A zero vertex count throws ArithmeticException,
                            // which the outer catch handles by releasing the block.
                            int verticesQuantity = hpoVertex.getVerticesCount();
                            HPOS_PER_VERTEX = MAX_VERTICES_PER_BAKE_CHUNK / verticesQuantity;
                            if(HPOS_PER_VERTEX <= 0) {
                                HPOS_PER_VERTEX = 1;
                            }

                            if(HPOS_PER_VERTEX > 1) {
                                boolean breakLoop = false;
                                // Each pass takes a subList view of at most HPOS_PER_VERTEX
                                // entries, and the last chunk holds whatever is left over.
                                for (int i = 0; i < getHpos().size(); i += HPOS_PER_VERTEX) {
                                    if (!breakLoop) {
                                        try {
                                            Vertex vertex = generateVertexBakeFromHPOS(hpoVertex,
                                                    getHpos().subList(i, Math.min(getHpos().size(), HPOS_PER_VERTEX + i)));
                                            hpopFile.addVertex(vertex);
                                        } catch (OutOfMemoryError e) {
                                            Core.console.log("HPOP Bake failed: " + e.toString());

                                            // Any failure throws away every chunk built so far and
                                            // stops the loop, leaving bakeGenerated false so that
                                            // a later update can schedule the bake again.
                                            hpopFile.getBakeVertexes().clear();
                                            e.printStackTrace();
                                            breakLoop = true;
                                        } catch (RuntimeException e) {
                                            Core.console.log("HPOP Bake failed: " + e.toString());

                                            hpopFile.getBakeVertexes().clear();
                                            e.printStackTrace();
                                            breakLoop = true;
                                        } catch (Exception e) {
                                            Core.console.log("HPOP Bake failed: " + e.toString());

                                            hpopFile.getBakeVertexes().clear();
                                            e.printStackTrace();
                                            breakLoop = true;
                                        }
                                    }
                                }
                                if (!breakLoop) {
                                    bakeGenerated.set(true);
                                }
                            }else {
                                Core.console.log("HPOP Bake failed, vertex has more vertices than 60000");
                            }
                        }else {
                            // With no template vertex there is nothing to merge, so the bake
                            // counts as done with zero chunks.
                            bakeGenerated.set(true);
                        }

                        // A new bake marks the component unsaved unless the disable-save flag was
                        // set; that flag is cleared either way.
                        if(!scheduleBakeGenDisableSave) {
                            changesSaved = false;
                        }
                        scheduleBakeGenDisableSave = false;
                    }

                    blockUpdate.set(false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    blockUpdate.set(false);
                }

                // After the work is done the label changes to a success message, using the same
                // name trimming, and the task is given a destroy time of 1.
                editorTask.callbacks = new AbsCallBacks() {
                    @Override
                    public String refresh() {
                        try{
                            String hpopName = gameObject.getName();

                            if(hpopName != null && !hpopName.isEmpty()){
                                hpopName = hpopName.replaceAll("(?i)hpop", "");
                            }else{
                                return "Baking HPOP success";
                            }

                            hpopName = hpopName.replaceAll("(?i)hpop", "");

                            int maxLenght = 11;
                            if(hpopName.length() >= maxLenght){
                                hpopName = hpopName.substring(0, maxLenght -1);
                                if(hpopName.endsWith(" ")){
                                    hpopName = hpopName.substring(0, hpopName.length() - 1);
                                }
                                hpopName += "..";
                            }

                            if(hpopName != null && !hpopName.isEmpty()){
                                return "Bake " + hpopName + " success";
                            }

                            return "Baking HPOP success";
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return "";
                    }
                };
                editorTask.setDestroyTime(1);
            }
        });
    }

    /**
     * Only schedules the bake; it starts in a later update once nothing blocks and the template
     * has a model.
     */
    public void invalideBake() {
        scheduleBakeGen = true;
    }

    /**
     * A null value is replaced with the 0.8 default on read.
     */
    public Vector3 getMinScale() {
        if(minScale == null){
            minScale = new Vector3(0.8f);
        }
        return minScale;
    }

    public void setMinScale(Vector3 minScale) {
        this.minScale = minScale;
    }

    /**
     * A null value is replaced with the 1.2 default on read.
     */
    public Vector3 getMaxScale() {
        if(maxScale == null){
            maxScale = new Vector3(1.2f);
        }
        return maxScale;
    }

    public void setMaxScale(Vector3 maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Builds one vertex buffer set holding a copy of the template for each HPO: positions and
     * normals are moved by the HPO's matrix, indices are shifted to point at that copy, and
     * tangents, bitangents and UVs are copied unchanged.
     */
    private Vertex generateVertexBakeFromHPOS(Vertex hpoVertex, List<HPO> hpos) {
        Vertex vertex = new Vertex();

        // Tangents are generated on the template when they are missing and both normals and
        // positions exist, so the merged chunk can carry them.
        if(hpoVertex.getTangents() == null){
            if(hpoVertex.getNormals() != null && hpoVertex.getVertices() != null){
                hpoVertex.generateTBN();
            }
        }

        NativeFloatBuffer hpoVertices = hpoVertex.getVertices();
        NativeFloatBuffer hpoNormals = hpoVertex.getNormals();
        NativeFloatBuffer hpoTangents = hpoVertex.getTangents();
        NativeFloatBuffer hpoBitangents = hpoVertex.getBiTangents();
        NativeFloatBuffer hpoUVs = hpoVertex.getUVs();
        NativeIntBuffer hpoIndices = hpoVertex.getTriangles();

        int hpopQuantity = hpos.size();


        NativeFloatBuffer verticesBuffer = null;
        NativeFloatBuffer normalsBuffer = null;
        NativeFloatBuffer tangentsBuffer = null;
        NativeFloatBuffer biTangentsBuffer = null;
        NativeFloatBuffer uvsBuffer = null;

        NativeIntBuffer indicesBuffer = null;

        // Each buffer is the template's capacity times the HPO count; for example, 24 position
        // floats (8 vertices) with 100 HPOs gives 2400 floats.
        if(hpoVertices != null){
            verticesBuffer = new NativeFloatBuffer(hpoVertices.capacity() * hpopQuantity);
        }

        if(hpoNormals != null){
            normalsBuffer = new NativeFloatBuffer(hpoNormals.capacity()* hpopQuantity);
        }

        if(hpoTangents != null){
            tangentsBuffer = new NativeFloatBuffer(hpoTangents.capacity()* hpopQuantity);
        }

        if(hpoBitangents != null){
            biTangentsBuffer = new NativeFloatBuffer(hpoBitangents.capacity()* hpopQuantity);
        }

        if(hpoUVs != null){
            uvsBuffer = new NativeFloatBuffer(hpoUVs.capacity()* hpopQuantity);
        }

        if(hpoIndices != null){
            indicesBuffer = new NativeIntBuffer(hpoIndices.capacity()* hpopQuantity);
        }


        // Per-thread scratch objects are reused for every vertex, so no temporary objects are
        // allocated inside the loop.
        Matrix4 matrix4 = matrix4ThreadLocal.get();
        Vector3 vec3 = vector3ThreadLocal.get();

        int verticesAdded = 0;
        bakeGenPercentage.set(0);
        for (int i = 0; i < hpopQuantity; i++) {
            HPO hpo = hpos.get(i);
            matrix4.setCollumMajorQuick(hpo.getMatrix());


            // Indices are written before this copy's vertices are counted, so the offset equals
            // the vertices from earlier copies; with an 8-vertex template, index 0 of the second
            // copy becomes 8.
            if (hpoIndices != null) {
                for (int x = 0; x < hpoIndices.capacity(); x+= 1) {
                    indicesBuffer.put(hpoIndices.get(x) + verticesAdded);
                }
            }

            if(hpoVertices != null) {
                for (int x = 0; x < hpoVertices.capacity(); x += 3) {
                    vec3.setX(hpoVertices.get(x + 0));
                    vec3.setY(hpoVertices.get(x + 1));
                    vec3.setZ(hpoVertices.get(x + 2));

                    // Positions get the full matrix, while normals go through multNormalQuick and
                    // are then renormalized, because scaling would change their length.
                    matrix4.multQuick(vec3, vec3);

                    verticesBuffer.put(vec3);

                    verticesAdded++;
                }
            }


            if(hpoNormals != null) {
                for (int x = 0; x < hpoNormals.capacity(); x += 3) {
                    vec3.setX(hpoNormals.get(x + 0));
                    vec3.setY(hpoNormals.get(x + 1));
                    vec3.setZ(hpoNormals.get(x + 2));

                    matrix4.multNormalQuick(vec3, vec3);
                    vec3.normalizeLocal();

                    normalsBuffer.put(vec3);
                }
            }

            if(hpoTangents != null) {
                tangentsBuffer.put(hpoTangents);
            }

            if(hpoBitangents != null) {
                biTangentsBuffer.put(hpoBitangents);
            }

            if(hpoUVs != null) {
                uvsBuffer.put(hpoUVs);
            }

            // Uses i before it advances, so with 4 HPOs the values are 0, 25, 50 and 75, and 100
            // is never reached for a chunk.
            float perc = (float) i / (float) hpopQuantity;
            bakeGenPercentage.set((int) (perc * 100f));
        }

        // Each buffer is rewound to the start after the puts, so its data is read from the
        // beginning once it is assigned to the vertex.
        if(verticesBuffer != null){
            verticesBuffer.position(0);
            vertex.setVertices(verticesBuffer);
        }

        if(normalsBuffer != null){
            normalsBuffer.position(0);
            vertex.setNormals(normalsBuffer);
        }

        if(tangentsBuffer != null){
            tangentsBuffer.position(0);
            vertex.setTangents(tangentsBuffer);
        }

        if(biTangentsBuffer != null){
            biTangentsBuffer.position(0);
            vertex.setBiTangents(biTangentsBuffer);
        }

        if(uvsBuffer != null) {
            uvsBuffer.position(0);
            vertex.setUVs(uvsBuffer);
        }

        if(indicesBuffer != null) {
            indicesBuffer.position(0);
            vertex.setTriangles(indicesBuffer);
        }

        vertex.getBoundingBox();
        vertex.getBoundingSize();

        return vertex;
    }

    /**
     * Recreated if null, so callers can set and read the flag without checking.
     */
    public AtomicBoolean getIsLoaded() {
        if(isLoaded == null) isLoaded = new AtomicBoolean();
        return isLoaded;
    }

    /**
     * Cached scripting wrapper, filled by setRuntime or created by toJAVARuntime.
     */
    JAVARuntime.Component run;

    /**
     * One Matrix4 per thread, used only as scratch space while baking.
     */
    private final ThreadLocal<Matrix4> matrix4ThreadLocal = new ThreadLocal<Matrix4>(){
        @Override
        protected Matrix4 initialValue(){
            return new Matrix4();
        }
    };

    private final ThreadLocal<Vector3> vector3ThreadLocal = new ThreadLocal<Vector3>(){
        @Override
        protected Vector3 initialValue(){
            return new Vector3();
        }
    };

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The wrapper is created on first use and then reused, so repeated calls return the same
        // object.
        if(run != null){
            return run;
        }
        return this.run = new JAVARuntime.HPOP(this);
    }

    @Override
    public JsonElement serialize(Context context) {
        // Saves only in stopped (editor) state when edits are pending, and then marks the changes
        // saved either way, so the next serialize does not save again until another edit.
        if(!changesSaved && GameController.isStopped()){
            SaveFile(context);
        }
        changesSaved = true;
        return super.serialize(context);
    }


}
