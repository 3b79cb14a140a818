/*
 * Maintains a square terrain as a heightmap plus per-layer paint weights, loaded from a project
 * data file into a TerrainData. It draws the terrain as a grid of TerrainChunk objects over shared
 * TerrainPlane levels, and attaches chunk colliders to the game object's Staticbody compound
 * shape. Each frame, parallelUpdate reloads the data when dataFile changes, merges queued layer
 * changes, rebuilds planes and chunks when resolution settings change, and starts at most one
 * queued collider task on a background thread. update then moves queued collider shapes into or
 * out of the Bullet compound. The brush methods edit the table in place, refresh only the chunks
 * the brush overlaps, and set pendingDataSave so that serialize writes the file.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain;

import android.content.Context;
import android.graphics.Bitmap;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.linearmath.Transform;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Brush.Brush;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk.ChunkCollider;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk.TerrainChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainResolutions;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.BitmapLoader;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadProgress;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.CPUGaussianBlur.BlurListener;
import com.evterio.hotelofslendrina.Engines.Utils.CPUGaussianBlur.CPUGaussianBlur;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import kotlin.collections.ArrayDeque;

/**
 * The static block below registers the class with ComponentDictionary under SERIALIZED_NAME when
 * the class is initialized, so it appears in the "Scenario" menu.
 */
public class STerrain extends Component {

    /**
     * Runtime wrapper for scripting. toJAVARuntime creates it lazily, or setRuntime injects it.
     */
    JAVARuntime.Component run;

    /**
     * Selects the texture limit: getMaxTexturesAllowed returns MAX_TEXTURES_ON_SIMPLE for Simple
     * and MAX_TEXTURES_ON_NM for NormalMap, and canAddLayer compares the layer count against it.
     */
    public enum Shader{
        Simple,
        NormalMap
    }

    /**
     * Editor tab state. In this class it is only stored, serialized and copied by clone.
     */
    public enum Tab{
        RaiseLower,
        Layers,
        Data
    }

    public enum ViewModeSelected{
        Raise,
        Smooth,
        Paint,
        Level
    }

    /**
     * The value type of chunkFirstCollider and chunkNextCollider.
     */
    public enum LoadType{
        BlockGame,
        Async
    }

    /**
     * Labels indexed in the same order as the Shader constants. The limits are compile-time
     * constants, so the first label reads "Simple (12 Textures)" even though this field is
     * declared above them.
     */
    public String[] shaderTittles = {
            "Simple (" + MAX_TEXTURES_ON_SIMPLE + " Textures)",
            "NormalMap (" + MAX_TEXTURES_ON_NM + " textures)"
    };

    /**
     * NormalMap allows half as many layers as Simple.
     */
    public static final int MAX_TEXTURES_ON_NM = 6;
    public static final int MAX_TEXTURES_ON_SIMPLE = 12;

    // ------------------------------------- Constants

    public static final String SERIALIZED_NAME = "STerrain";
    /**
     * Returned by the registered DefaultComponentInterface so the dictionary can map
     * SERIALIZED_NAME back to this class.
     */
    public static final Class SERIALIZED_CLASS_TYPE = STerrain.class;

    /**
     * Default side length of each layer weight grid, matching the default heightmap resolution.
     */
    public static final int DEFAULT_LAYERS_RESOLUTION = 512;
    public static final int DEFAULT_RESOLUTION = 512;
    public static final int DEFAULT_MAX_HEIGHT = 200;

    // -------------------------------------

    static {
        // Runs once at class initialization, before any instance exists, so the component is
        // registered even if none has been built yet.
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

    // -------------------------------------

    private static ThreadLocal<Vector2> brushStartTL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    /**
     * Brush rectangle corners and the brush centre are kept in per-thread scratch vectors. Brush
     * calls therefore allocate nothing, and calls on different threads never overwrite each
     * other's values.
     */
    private static ThreadLocal<Vector2> brushEndTL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static ThreadLocal<Vector2> tmpVec2TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static ThreadLocal<Matrix4> matrix4TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static ThreadLocal<Vector3> tmpVec3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Per-thread scratch list used by applyPaint to hold the weight grids of every layer except
     * the one being painted. It is cleared at both ends of the call.
     */
    private static final ThreadLocal<List<TerrainLayerData>> otherDataListTL = new ThreadLocal<List<TerrainLayerData>>() {
        @Override
        protected List<TerrainLayerData> initialValue() {
            return new ArrayList<>();
        }
    };
    /**
     * Per-thread scratch holding one weight per layer for the texel currently being normalized.
     */
    private static final ThreadLocal<List<NormalizeData>> normalizeListTL = new ThreadLocal<List<NormalizeData>>() {
        @Override
        protected List<NormalizeData> initialValue() {
            return new ArrayList<>();
        }
    };
    /**
     * Per-thread scratch list of (layer, data) pairs built at the start of each normalize pass.
     */
    private static final ThreadLocal<List<NormalizeLayer>> layersListTL = new ThreadLocal<List<NormalizeLayer>>() {
        @Override
        protected List<NormalizeLayer> initialValue() {
            return new ArrayList<>();
        }
    };

    // ------------------------------------- Serialized fields

    @Expose
    public OHString dataFile;

    /**
     * Heightmap vertices per side. It is divided among ceil(sqrt(maxChunks)) chunks per side, so
     * 512 with 16 chunks gives 128 vertices per chunk.
     */
    @Expose
    public int resolution = DEFAULT_RESOLUTION;

    /**
     * Side length of each layer weight grid, which applyPaint addresses. It is split per chunk the
     * same way as resolution.
     */
    @Expose
    public int layersResolution = DEFAULT_LAYERS_RESOLUTION;

    /**
     * World-space side length of the square terrain. Brush positions are divided by it to get
     * normalized 0..1 coordinates.
     */
    @Expose
    public float width = 512;

    /**
     * Target chunk count. Only ceil(sqrt(maxChunks)) per side is used, so 10 and 16 both produce a
     * 4 by 4 grid.
     */
    @Expose
    public int maxChunks = 16;

    /**
     * Vertex resolution of the coarsest render plane. updateChunksCount compares it too, so
     * changing it rebuilds the chunks.
     */
    @Expose
    public int minChunkResolution = 8;

    /**
     * Number of TerrainPlane levels. Resolutions step linearly from the per-chunk maximum down to
     * minChunkResolution.
     */
    @Expose
    public int renderLevels = 6;

    @Expose
    public float minDistance = 100;

    @Expose
    public float maxDistance = 600;

    /**
     * Heights in the table are fractions of this value. Brush intensities and level targets are
     * divided by it, and a change here makes parallelUpdate reapply every chunk collider.
     */
    @Expose
    public float maxHeight = DEFAULT_MAX_HEIGHT;

    @Expose
    public boolean wireframeMode = false;

    /**
     * Multiplier on the 0..1 red channel when importing a heightmap image. With 0.25, a white
     * pixel becomes a quarter of the normalized height range.
     */
    @Expose
    public float importHeightMapHeight = .25f;

    @Expose
    public InspectorEditor dataEditor = new InspectorEditor();

    /**
     * Ordered layer list whose index matches the TerrainData layer index used by applyPaint. It is
     * guarded by synchronized(layers) during per-frame updates, normalization and the count/at
     * accessors.
     */
    @Expose
    private final List<TerrainLayer> layers = new ArrayList<>();

    @Expose
    public Shader shader = Shader.Simple;

    /**
     * Editor scroll position, carried through serialization and clone only.
     */
    @Expose
    private int layersEditorScroll = 0;

    @Expose
    public Tab tab = Tab.RaiseLower;

    @Expose
    public LoadType chunkFirstCollider = LoadType.BlockGame;

    @Expose
    public LoadType chunkNextCollider = LoadType.Async;

    /**
     * When false, update detaches every chunk collider from physics, and the collider delay
     * countdown is not advanced.
     */
    @Expose
    public boolean enableCollision = true;

    /**
     * Compared each frame with the snapshot taken in start. A change makes every chunk reapply its
     * collider.
     */
    @Expose
    public float colliderHeight = 0.9987f;

    /**
     * When set together with enableCollision, activePathFinder is recomputed each frame. Otherwise
     * activePathFinder keeps its last value.
     */
    @Expose
    public boolean pathFinderCollider = false;
    /**
     * True only when every chunk reports an active collider. It is false as soon as one chunk has
     * none.
     */
    public boolean activePathFinder;

    /**
     * The dataFile value that was last acted on. loadScheduled compares it with dataFile,
     * case-insensitively, to decide whether to reload.
     */
    private OHString loadedDataFile;
    /**
     * Set by any heightmap, layer or data change and cleared only when serialize writes the file
     * successfully.
     */
    private boolean pendingDataSave;
    /**
     * Index of the selected layer. getSelectedLayer clamps it into range on read.
     */
    private int selectedLayerID;

    // -------------------------------------

    private final List<TerrainLayer> appendLayers = new ArrayList<>();
    /**
     * Layers queued for removal. parallelUpdate drains this list and then renormalizes the
     * remaining weights.
     */
    private final List<TerrainLayer> removeLayers = new ArrayList<>();

    // ------------------------------------- Visual and physics

    private final List<ChunkCollider> activeChunkColliders = new ArrayList<>();
    /**
     * Colliders queued by addCollider or returned by removeFromPhysics. update attaches them to
     * the compound on its next pass.
     */
    private final List<ChunkCollider> appendChunkColliders = new ArrayList<>();
    /**
     * Colliders queued by removeCollider. update processes these before appends, so a collider in
     * both lists is dropped from the append list and never attached.
     */
    private final List<ChunkCollider> removeChunkColliders = new ArrayList<>();
    /**
     * The physics controller and compound the colliders are currently attached to. A different
     * compound or controller triggers a full detach before reattaching.
     */
    private PhysicsController onPhysicsController;
    private CompoundShape onPhysicsCompound;

    /**
     * Snapshots of maxHeight and colliderHeight from the last collider rebuild, used to detect
     * edits.
     */
    private float physicsMaxHeight;
    private float physicsColliderHeight;

    /**
     * Every chunk shape is added to the compound at an identity transform, so chunk shapes carry
     * their own placement.
     */
    private final Transform modelColliderTransform = new Transform();
    /**
     * Loaded heightmap and layer data. It is null when no file is set or loaded, and most methods
     * then return early or return null or 0.
     */
    private TerrainData terrainData;
    /**
     * FIFO queue of collider build tasks, guarded by its own monitor. Only the head is started,
     * and only when no task is running.
     */
    private final List<Runnable> asyncColliderThreads = new ArrayDeque<>();
    /**
     * The task currently running and its thread. Both are cleared by the worker itself, under the
     * queue lock, when the task returns.
     */
    private Runnable runningCollider;
    private Thread runningColliderThread;

    /**
     * Chunk grid in x-major order: index = x * chunksSide + y. It is rebuilt by updateChunksCount.
     */
    private final List<TerrainChunk> chunkList = new ArrayList<>();
    /**
     * Settings the chunk grid was built with. The initial -1 forces the first build.
     */
    private int chunksCreatedWithResolution = -1;
    private int chunksCreatedWithMaxResolution = -1;
    private int chunksCreatedWithMinResolution = -1;
    /**
     * Used only as a monitor around writes into planes from the parallel plane build.
     */
    private final AtomicBoolean planesBlock = new AtomicBoolean();
    private int planesCreatedWithResolution = -1;
    private TerrainPlane[] planes;

    /**
     * Whether this terrain is registered with the graphics engine. It is reset by
     * removeFromGraphics, so a later parallelUpdate registers it again.
     */
    private boolean onGraphics = false;
    /**
     * Frame id of the transform last copied into renderMatrix.
     */
    public int matrixFrameID = -1;

    private final float[] renderMatrix = new float[16];
    /**
     * Resolution values shared with chunks. updateResolutionsCache refreshes them before chunk
     * updates.
     */
    private final TerrainResolutions resolutions = new TerrainResolutions();
    /**
     * Normalized spacing of one vertex inside a chunk: 1/(maxChunkResolution-1), for example 1/127
     * for 128-vertex chunks.
     */
    private float heightmapVerticeOffset;

    /**
     * Cleared while a brush stroke's delay is counting down and set again when it reaches zero, so
     * chunk colliders can wait until editing pauses.
     */
    public boolean canUpdateChunkColliders = true;
    private float updateChunkCollidersDelay = 0;
    /**
     * Seconds of unscaled time after the last raise, smooth or level stroke before
     * canUpdateChunkColliders becomes true again.
     */
    private float delayAfterLastRaiseToUpdateColliders = 2;

    /**
     * Pools of NormalizeLayer and NormalizeData objects reused across normalize passes to avoid
     * per-texel allocation.
     */
    private final List<NormalizeLayer> normalizeLayerCache = new ArrayList<>();
    private final List<NormalizeData> normalizeDataCache = new ArrayList<>();

    public STerrain() {
        super(SERIALIZED_NAME);
    }

    /**
     * Factory that adds one "DefaultLayer". The plain constructor, used by clone and
     * deserialization, starts with no layers.
     */
    public static STerrain buildTerrain(){
        STerrain terrain = new STerrain();
        terrain.layers.add( new TerrainLayer(new OHString("DefaultLayer")) );
        return terrain;
    }

    /**
     * Records the current height settings so the first parallelUpdate does not treat them as
     * changed.
     */
    @Override
    public void start(GameObject component, boolean b) {
        super.start(component, b);
        physicsMaxHeight = maxHeight;
        physicsColliderHeight = colliderHeight;
    }

    /**
     * Per-frame background work. Queued collider tasks are started here; parallelUpdate then
     * forces the transform, loads data, applies queued layer changes, rebuilds planes and chunks
     * when settings differ, updates chunks in parallel, and counts down the collider delay.
     */
    @Override
    public void parallelUpdate(GameObject component, boolean b) {
        super.parallelUpdate(component, b);

        // Starts at most one queued task at a time. The next one waits until the worker thread
        // clears runningColliderThread.
        synchronized ( asyncColliderThreads ) {
            if ( runningColliderThread == null && ! asyncColliderThreads.isEmpty() ) {
                // Takes the oldest task, so tasks run in the order addColliderThread queued them.
                Runnable runnable = asyncColliderThreads.remove(0);
                runningColliderThread = new Thread( new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        // The worker takes the same lock before clearing, so it cannot clear
                        // runningCollider before the line below has set it, even if the task
                        // finishes instantly.
                        synchronized ( asyncColliderThreads ) {
                            runningColliderThread = null;
                            runningCollider = null;
                        }
                    }
                } );
                runningColliderThread.setName("Terrain chunk collider");
                runningColliderThread.setPriority(Thread.MIN_PRIORITY);
                runningColliderThread.start();
                // Recorded so interruptCollider can recognise the running task and interrupt its
                // thread.
                runningCollider = runnable;
            }
        }

        // Recomputed from scratch: starts true and turns false at the first chunk with no active
        // collider.
        if ( enableCollision && pathFinderCollider ) {
            activePathFinder = true;
            for ( int i = 0; i < chunkList.size(); i++ ) {
                TerrainChunk chunk = chunkList.get( i );
                if ( ! chunk.hasColliderActive() ) {
                    activePathFinder = false;
                    break;
                }
            }
        }

        // The terrain is only positioned. Rotation and scale are reset every frame, so the brush
        // math can treat world X/Z minus position as terrain-local coordinates.
        component.transform.setRotationIdentity();
        component.transform.setScale( 1 );

        if ( ! chunkList.isEmpty() ) {
            // Height settings changed since the last rebuild, so every chunk reapplies its
            // collider with the new values.
            if ( physicsMaxHeight != maxHeight || physicsColliderHeight != colliderHeight ) {
                physicsMaxHeight = maxHeight;
                physicsColliderHeight = colliderHeight;
                synchronized ( chunkList ) {
                    for ( int i = 0; i < chunkList.size(); i++ ) {
                        TerrainChunk chunk = chunkList.get(i);
                        chunk.applyCollider(this);
                    }
                }
            }
        }

        // Registers once. onGraphics stays true until removeFromGraphics runs.
        if ( ! onGraphics ) {
            Engine.graphicsEngine.addTerrain( this );
            onGraphics = true;
        }

        // Must run before the terrainData check below so that a changed dataFile takes effect in
        // the same frame.
        loadScheduled();

        synchronized (layers){
            for ( int i = 0; i < layers.size(); i++ ) {
                TerrainLayer layer = layers.get( i );
                layer.parallelUpdate();
            }
        }

        // Everything below needs loaded data; without it chunks and planes are neither built nor
        // updated.
        if ( terrainData != null ) {

            synchronized ( appendLayers ){
                layers.addAll( appendLayers );
                appendLayers.clear();
            }

            // Removing layers leaves the remaining weights summing to less than 1.
            // normalizeAllLayers rescales them, and each chunk drops its cached layer state.
            synchronized ( removeLayers ) {
                layers.removeAll( removeLayers );
                if ( ! removeLayers.isEmpty() ) {
                    normalizeAllLayers();
                    synchronized ( chunkList ) {
                        for (int i = 0; i < chunkList.size(); i++) {
                            TerrainChunk chunk = chunkList.get(i);
                            chunk.invalidateLayers();
                        }
                    }
                }
                removeLayers.clear();
            }

            // updateLayers returns true when it had to change the stored layer grids, for example
            // after a count or resolution change, and that change must be saved.
            synchronized (layers) {
                if ( terrainData.updateLayers(layers, layersResolution) ){
                    pendingDataSave = true;
                }
            }

            // Order matters: resolutions and heightmapVerticeOffset are refreshed before planes
            // and chunks are rebuilt and before the parallel chunk update reads them.
            int chunkTextureResolution = updateResolutionsCache();
            float chunkWidth = calculateChunkWidth();
            int maxChunkResolution = calculateMaxChunkResolution();

            heightmapVerticeOffset = 1.0f / ( (float) (maxChunkResolution - 1 ) );
            updatePlanes( maxChunkResolution );
            updateChunksCount( chunkTextureResolution, maxChunkResolution );

            // Chunks update concurrently, one task per chunk, so TerrainChunk.parallelUpdate must
            // only touch its own state and read-only shared values.
            IntStream.range(0, chunkList.size()).parallel().forEach(index -> {
                TerrainChunk chunk = chunkList.get( index );
                chunk.parallelUpdate( STerrain.this, resolutions, width, chunkWidth );
            } );

            try{
                // The global matrix is copied into renderMatrix only when
                // updateCompareEffectiveGlobalFrame returns false for the stored matrixFrameID;
                // the new frame id is then stored.
                if ( ! component.transform.updateCompareEffectiveGlobalFrame( matrixFrameID ) ) {
                    component.transform.getGlobalMatrix( renderMatrix );
                    matrixFrameID = component.transform.getEffectiveGlobalFrameID();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Counts the delay down in unscaled seconds. With the 2-second default at 60 frames per
        // second, colliders stay blocked for about 120 frames after the last stroke.
        if ( enableCollision ) {
            if ( updateChunkCollidersDelay > 0 ) {
                updateChunkCollidersDelay -= Time.getUnscaledDeltaTime();
                if ( updateChunkCollidersDelay <= 0 ) {
                    canUpdateChunkColliders = true;
                } else {
                    canUpdateChunkColliders = false;
                }
            }
        }
    }

    /**
     * Rebuilds the whole chunk grid when there are no chunks or when resolution, per-chunk
     * resolution or minChunkResolution changed since the last build. Old chunks are destroyed
     * first so they can release their resources.
     */
    private void updateChunksCount(int chunkTextureResolution, int maxChunkResolution) {
        if ( chunkList.isEmpty() ||
                chunksCreatedWithResolution != resolution || chunksCreatedWithMaxResolution != maxChunkResolution || chunksCreatedWithMinResolution != minChunkResolution ) {
            chunksCreatedWithMinResolution = minChunkResolution;
            chunksCreatedWithMaxResolution = maxChunkResolution;
            chunksCreatedWithResolution = resolution;

            for ( int i = 0; i < chunkList.size(); i++ ) {
                TerrainChunk chunk = chunkList.get(i);
                chunk.destroy(this);
            }
            chunkList.clear();

            // Integer division drops any remainder. resolution 512 with 128-vertex chunks gives 4
            // per side; 513 would still give 4, leaving the last vertex row without a chunk.
            int chunksSide = resolution / maxChunkResolution;
            for ( int x = 0; x < chunksSide; x++ ){
                for ( int y = 0; y < chunksSide; y++ ){
                    // Each chunk gets its heightmap origin and its layer-texture origin. With
                    // defaults, chunk (1,2) starts at vertex (128,256) and texel (128,256).
                    int chunkTableX = x * maxChunkResolution;
                    int chunkTableY = y * maxChunkResolution;
                    int chunkTextureStartX = x * chunkTextureResolution;
                    int chunkTextureStartY = y * chunkTextureResolution;
                    TerrainChunk chunk = new TerrainChunk(chunkTableX, chunkTableY,
                            maxChunkResolution,
                            chunkTextureStartX, chunkTextureStartY );

                    // The heightmap is applied before the chunk joins the list, so no chunk is
                    // ever listed without geometry.
                    chunk.applyHeightmap( this );
                    chunkList.add( chunk );
                }
            }
        }
    }

    /**
     * Reloads terrainData when dataFile differs from the last acted-on value, including a change
     * to or from null. An empty or null path clears the data.
     */
    private void loadScheduled() {
        boolean update = false;

        if ( loadedDataFile != null && dataFile == null ){
            update = true;
        }

        // The check above already handles a null dataFile while loadedDataFile is set. The
        // short-circuit on loadedDataFile == null means equalsIgnoreCase is reached only when both
        // are non-null.
        if ( ! update && ( loadedDataFile == null || ! dataFile.equalsIgnoreCase( loadedDataFile ) ) ){
            update = true;
        }

        if ( update ){
            // Recorded before loading, so a missing stream is not retried every frame. terrainData
            // then keeps its previous value until dataFile changes again.
            loadedDataFile = dataFile;
            if ( loadedDataFile == null || loadedDataFile.isEmpty() ){
                terrainData = null;
            }else{
                String loadFile = dataFile.toString();
                // When the project location carries the asset marker, the marker is stripped and
                // the path is resolved relative to that location.
                if(ProjectController.getLoadedProjectLocation().contains("@@ASSET@@")){
                    loadFile = StringUtils.fixPath(ProjectController.getLoadedProjectLocation().replace("@@ASSET@@","")+"/"+loadFile);
                }
                InputStream is = Core.classExporter.getInputStream( loadFile );
                if ( is != null ){
                    terrainData = TerrainData.deserializeFile( is );
                    reloadInspector();
                }
            }
        }
    }

    /**
     * Rebuilds the render levels when their count or the heightmap resolution changed. Level i
     * uses maxChunkResolution minus i/(renderLevels-1) of the range down to minChunkResolution.
     */
    private void updatePlanes(int maxChunkResolution) {
        if ( planes == null || planes.length != renderLevels || planesCreatedWithResolution != resolution ) {
            if ( planes != null ) {
                for ( int x = 0; x < planes.length; x++ ) {
                    TerrainPlane plane = planes[x];
                    plane.destroy();
                }
            }

            planesCreatedWithResolution = resolution;
            planes = new TerrainPlane[ renderLevels ];
            // With 128 and 8 over 6 levels, the range 120 gives 128, 104, 80, 56, 32 and 8. With
            // one level, 0/0 is NaN, which casts to 0 steps, so the single plane uses the maximum.
            int resolutionRange = maxChunkResolution - minChunkResolution;
            IntStream.range( 0, renderLevels ).parallel().forEach( i -> {
                float total = renderLevels - 1f;
                float percentage = (float) i / total;
                int steps = (int) ( resolutionRange * percentage );
                int levelResolution = maxChunkResolution - steps;
                TerrainPlane level = new TerrainPlane( levelResolution );
                synchronized ( planesBlock ) {
                    planes[ i ] = level;
                }
            } );
        }
    }

    /**
     * Publishes the heightmap, texture and per-chunk texture resolutions for chunks to read, and
     * returns the per-chunk texture side.
     */
    private int updateResolutionsCache() {
        resolutions.heightMap = resolution;
        resolutions.texture = layersResolution;

        int chunkTextureResolution = calculateChunkLayerResolution();
        resolutions.perChunkTextureResolution = chunkTextureResolution;
        return chunkTextureResolution;
    }

    /**
     * Main-thread pass: chunks update in order. With collision on, queued collider removals and
     * additions are then synced into the Staticbody's compound shape.
     */
    @Override
    public void update(GameObject component, boolean b) {
        super.update(component, b);

        float chunkWidth = calculateChunkWidth();
        for ( int i = 0; i < chunkList.size(); i++ ) {
            TerrainChunk chunk = chunkList.get(i);
            chunk.update(this, resolutions, width, chunkWidth);
        }

        if ( enableCollision ) {
            // Colliders need a Staticbody. Any other controller is replaced below, and the
            // colliders attach on a later update once it is active.
            PhysicsController ac = component.masterParent.getObjectPhysics().getActivePhysicsController();
            if ( ac instanceof Staticbody ) {
                CompoundShape compound = ac.getBulletShape();
                if ( compound != null ) {

                    // A new compound or a different controller means the colliders sit in the old
                    // shape. removeFromPhysics detaches them and requeues them for appending here.
                    if ( compound != onPhysicsCompound || onPhysicsCompound == null ) {
                        removeFromPhysics();
                    }else if ( ac != onPhysicsController && onPhysicsController != null ){
                        removeFromPhysics();
                    }

                    onPhysicsController = ac;
                    onPhysicsCompound = compound;

                    modelColliderTransform.setIdentity();

                    // Removals go first and are purged from the append list too, so a collider
                    // queued for both is not attached.
                    synchronized ( removeChunkColliders ) {
                        if ( ! removeChunkColliders.isEmpty() ) {
                            synchronized ( appendChunkColliders ) {
                                appendChunkColliders.removeAll( removeChunkColliders );
                            }
                            synchronized ( activeChunkColliders ) {
                                activeChunkColliders.removeAll( removeChunkColliders );
                            }

                            for ( int i = 0; i < removeChunkColliders.size(); i++ ){
                                ChunkCollider collider = removeChunkColliders.get(i);
                                compound.removeChildShape( collider.getShape() );
                            }
                            // The compound bounds are recomputed after changing its children, and
                            // the controller is notified so it can react to the shape change.
                            compound.recalculateLocalAabb();
                            onPhysicsController.onDeletedCollider();
                            removeChunkColliders.clear();
                        }
                    }

                    // Attaches all queued shapes at the identity transform, tells each collider's
                    // listener it is attached, and moves them to the active list.
                    synchronized ( appendChunkColliders ) {
                        if ( ! appendChunkColliders.isEmpty() ) {
                            for ( int i = 0; i < appendChunkColliders.size(); i++ ){
                                ChunkCollider collider = appendChunkColliders.get(i);
                                CollisionShape shape = collider.getShape();
                                compound.addChildShape( modelColliderTransform, shape );
                                collider.getListener().onAttach();
                            }
                            compound.recalculateLocalAabb();
                            onPhysicsController.onDeletedCollider();
                            activeChunkColliders.addAll( appendChunkColliders );
                            appendChunkColliders.clear();
                        }
                    }
                }
            } else {
                component.masterParent.getObjectPhysics().changePhysicsTo( new Staticbody() );
            }
        } else {
            removeFromPhysics();
        }
    }

    /**
     * While disabled, the terrain leaves rendering and physics. Detached colliders go back to the
     * append list, ready to reattach on a later update.
     */
    @Override
    public void parallelDisabledUpdate(GameObject component, boolean b) {
        super.parallelDisabledUpdate(component, b);
        removeFromGraphics();
        removeFromPhysics();
    }

    /**
     * Detaches every active collider from the current compound and requeues them for appending.
     * The controller reference is cleared only when there were active colliders, but the compound
     * reference is always dropped.
     */
    private void removeFromPhysics() {
        if (onPhysicsCompound != null) {
            try {
                synchronized ( activeChunkColliders ) {
                    if ( ! activeChunkColliders.isEmpty() ) {
                        for ( int i = 0; i < activeChunkColliders.size(); i++ ) {
                            ChunkCollider collider = activeChunkColliders.get(i);
                            onPhysicsCompound.removeChildShape( collider.getShape() );
                            collider.getListener().onDetach();
                        }
                        synchronized ( appendChunkColliders ) {
                            appendChunkColliders.addAll( activeChunkColliders );
                        }
                        activeChunkColliders.clear();
                        onPhysicsCompound.recalculateLocalAabb();
                        if ( onPhysicsController != null ) {
                            onPhysicsController.onDeletedCollider();
                            onPhysicsController = null;
                        }
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            onPhysicsCompound = null;
        }
    }

    /**
     * Lower bound for the raise brush size: resolution divided by width, 1 with the defaults.
     */
    public float getBrushSizeMinSliderValue(){
        return resolution / width;
    }

    /**
     * Upper bound is a quarter of the terrain side, 128 world units for the default width.
     */
    public float getBrushSizeMaxSliderValue(){
        return width / 4;
    }

    public float getPaintBrushSizeMinSliderValue() {
        return layersResolution / width;
    }

    public float getPaintBrushSizeMaxSliderValue() {
        return width / 4;
    }

    public float getBrushIntensityMinSliderValue(){
        return 0;
    }

    /**
     * Raise intensity is divided by maxHeight, so this maximum adds at most 1/32 of the full
     * normalized height per cell per stroke (6.25 for the default 200).
     */
    public float getBrushIntensityMaxSliderValue(){
        return maxHeight / 32;
    }

    public float getPaintBrushIntensityMinSliderValue(){
        return 0;
    }

    public float getPaintBrushIntensityMaxSliderValue(){
        return 1;
    }

    public float getLevelHeightMinSliderValue(){
        return 0;
    }

    /**
     * Level targets are divided by maxHeight, so this range maps to 0..1 in the table.
     */
    public float getLevelHeightMaxSliderValue(){
        return maxHeight;
    }

    /**
     * Imports an image as the heightmap. A progress dialog is shown on the calling context, and a
     * background thread samples the image's red channel into the table. The result is then applied
     * to the chunks on the engine thread before the dialog is dismissed. The early returns exit
     * without dismissing the dialog.
     */
    private void generateFromHeightMap(String file, Context context){
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitle("Importing");
        dialog.setContentText("Please wait a second..");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is imported unless a data file is loaded, since the table comes from
                    // terrainData.
                    if ( terrainData == null ) {
                        return;
                    }
                    boolean useGausianBlur = true;
                    float blurSize = 0.03f;

                    Bitmap bitmap = BitmapLoader.loadBitmap(context, file);
                    int imageWidth = bitmap.getWidth();
                    int imageHeight =  bitmap.getHeight();

                    // Images one pixel wide or tall are rejected.
                    if ( imageWidth <= 1 || imageHeight <= 1 ) {
                        return;
                    }

                    Table table = getTable();
                    int[] heightmapPixels = new int[imageWidth * imageHeight];
                    bitmap.getPixels(heightmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

                    ColorINT colorINT = new ColorINT();
                    int i = 0;
                    int total = resolution * resolution;
                    int lastPercentage = 0;
                    for ( int x = 0; x < resolution; x++ ) {
                        for ( int y = 0; y < resolution; y++ ) {
                            try {
                                // Vertex coordinates normalized to 0..1. The last row and column
                                // give exactly 1.0, which maps to pixel index imageWidth and fails
                                // the bounds check below, so those edge vertices keep their old
                                // heights.
                                float percX = x / ( (float) ( resolution - 1 ) );
                                float percY = y / ( (float) ( resolution - 1 ) );

                                if ( (int) (percX * imageWidth ) < imageWidth &&
                                        (int) (percY * imageHeight ) < imageHeight) {
                                    float r;
                                    if ( useGausianBlur ) {
                                        // Each vertex takes a blurred value of the red channel
                                        // around its position. The listener converts the blur's
                                        // normalized sample coordinates back to pixel indices.
                                        r = CPUGaussianBlur.blur( percX, percY,
                                                16f, 8f, blurSize,
                                                true, new BlurListener() {
                                                    @Override
                                                    public float getValue(float x, float y) {
                                                        int pixelX = (int) ( imageWidth * x );
                                                        int pixelY = (int) ( imageHeight * y );

                                                        int pixel = heightmapPixels[ determineBitmapIndex( pixelX, pixelY, imageWidth ) ];

                                                        colorINT.set( pixel );
                                                        return colorINT.getFRed();
                                                    }
                                                } );
                                    } else {
                                        int pixelX = (int) ( imageWidth * percX );
                                        int pixelY = (int) ( imageHeight * percY );

                                        int pixel = heightmapPixels[determineBitmapIndex(pixelX, pixelY, imageWidth)];

                                        colorINT.set(pixel);
                                        r = colorINT.getFRed();
                                    }

                                    // Red is 0..1, so the stored height is at most
                                    // importHeightMapHeight of the normalized range.
                                    r *= importHeightMapHeight;
                                    table.setHeightQuick( x, y, r );

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            i++;
                        }

                        // Progress is posted after each column and only when the whole percentage
                        // changes. With resolution 512, finishing column 256 gives 131072/262144 =
                        // 50%.
                        float p = (float) i / (float) total;
                        int pi = (int) ( p * 100 );
                        if ( lastPercentage != pi ) {
                            lastPercentage = pi;
                            Main.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dialog.setContentText("Reading " + pi + "%");
                                    } catch ( Exception e ) {
                                        // Do nothing
                                    }
                                }
                            } );
                        }
                    }
                    // The bitmap is no longer needed once every sample is in the table.
                    bitmap.recycle();

                    // Chunk geometry is rebuilt on the engine thread, not on this worker, and only
                    // then is the dialog dismissed on the UI thread.
                    Engine.runOnEngine( new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            STerrain.this.applyHeightmap();

                            Main.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dialog.dismissWithAnimation();
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            } );
                        }
                    } );

                } catch ( Exception e ) {
                    e.printStackTrace();
                }catch (Error ee){
                    ee.printStackTrace();
                }
            }

            // Row-major pixel index, as produced by getPixels with stride imageWidth.
            private int determineBitmapIndex( int x, int y, int imageWidth ) {
                int off = (y) * imageWidth;
                return off + x;
            }

        } );
        thread.setName("Terrain heightmap");
        thread.start();
    }

    /**
     * Clamps the stored index: a negative index becomes 0, and an index past the end snaps to the
     * last layer, so 5 with three layers becomes 2. It returns null only when there are no layers.
     */
    public TerrainLayer getSelectedLayer(){
        if ( selectedLayerID < 0 ) {
            selectedLayerID = 0;
        }
        if ( selectedLayerID < layers.size() ){
            return layers.get( selectedLayerID );
        }else if ( layers.size() > 0 ){
            selectedLayerID = layers.size() - 1;
            return layers.get( selectedLayerID );
        }
        return null;
    }

    /**
     * Resizes the heightmap to the current resolution if needed, flagging a save when that
     * happens. Returns null when no data is loaded.
     */
    public Table getTable(){
        if ( terrainData != null ) {
            if ( terrainData.updateHeightMap( resolution ) ) {
                pendingDataSave = true;
            }
            return terrainData.getHeightMap();
        }
        return null;
    }

    private boolean canAddLayer(){
        return layers.size() < getMaxTexturesAllowed();
    }

    /**
     * Throws for any Shader constant not handled here, so a new constant must be added to this
     * method.
     */
    public int getMaxTexturesAllowed() {
        if ( shader == Shader.Simple ) {
            return MAX_TEXTURES_ON_SIMPLE;
        } else if ( shader == Shader.NormalMap ) {
            return MAX_TEXTURES_ON_NM;
        }
        throw new RuntimeException("The type " + shader + " was not registered here!");
    }

    /**
     * Holds the chunk list lock while every chunk re-reads the table, then flags the data for
     * saving.
     */
    public void applyHeightmap(){
        synchronized ( chunkList ) {
            for ( int i = 0; i < chunkList.size(); i++ ) {
                TerrainChunk chunk = chunkList.get( i );
                chunk.applyHeightmap( this );
            }
            pendingDataSave = true;
        }
    }

    /**
     * Pushes all layer weights to every chunk. Unlike applyHeightmap it takes no lock on
     * chunkList.
     */
    public void applyLayers(){
        for ( int i = 0; i < chunkList.size(); i++ ) {
            TerrainChunk chunk = chunkList.get( i );
            chunk.applyLayers();
        }
        pendingDataSave = true;
    }

    public void applyLayer( TerrainLayer layer ){
        for ( int i = 0; i < chunkList.size(); i++ ) {
            TerrainChunk chunk = chunkList.get( i );
            chunk.applyLayer(layer);
        }
        pendingDataSave = true;
    }

    /**
     * Adds brush-shaped height inside a square of side size centred on worldLocation. World y is
     * read as terrain-local Z. Only the chunks the square overlaps are rebuilt. Example: width and
     * resolution 512, origin at 0, centre (100,100), size 10 gives vertices 95..104. Intensity 5
     * with maxHeight 200 adds 0.025 times the brush factor.
     */
    public void applyRaiseLower( float intensity, float size, Vector2 worldLocation, Brush brush ){
        if ( terrainData == null ) {
            return;
        }
        Table table = getTable();
        Vector2 brushLocal = tmpVec2TL.get();
        brushLocal.set( worldLocation.x - gameObject.transform.getGlobalPositionX(),
                worldLocation.y - gameObject.transform.getGlobalPositionZ() );
        Vector2 brushStart = brushLocal.remove( size / 2, brushStartTL.get() );
        Vector2 brushEnd = brushLocal.add( size / 2, brushEndTL.get() );

        float startPX = brushStart.x / width;
        float startPY = brushStart.y / width;

        int startVerticeX = (int) ( resolution * startPX );
        int startVerticeY = (int) ( resolution * startPY );

        // Only the low edge is clamped. When clipped, the brush's 0..1 profile is spread over the
        // visible part rather than cut off.
        startVerticeX = Mathf.clampMin( 0, startVerticeX );
        startVerticeY = Mathf.clampMin( 0, startVerticeY );

        float endPX = brushEnd.x / width;
        float endPY = brushEnd.y / width;
        int endVerticeX = (int) ( resolution * endPX );
        int endVerticeY = (int) ( resolution * endPY );
        float increment = intensity / maxHeight;

        for ( int x = startVerticeX; x < endVerticeX; x++ ) {
            for ( int y = startVerticeY; y < endVerticeY; y++ ) {
                if ( x >= 0 && x < resolution && y >= 0 && y < resolution ) {

                    // Position inside the brush square, 0 at the first vertex and 1 at the last.
                    // In the 95..104 example, x=95 gives 0 and x=104 gives 1.
                    float brushPerX = (float) (x - startVerticeX) / (float)((endVerticeX - 1) - startVerticeX);
                    float brushPerY = (float) (y - startVerticeY) / (float) ((endVerticeY - 1) - startVerticeY);

                    brushPerX = Mathf.clamp01( brushPerX );
                    brushPerY = Mathf.clamp01( brushPerY );

                    float brushFactor = brush.getIntensity( brushPerX, brushPerY );

                    if ( brushFactor > 0 ) {
                        float h = table.getHeightQuick(x, y);
                        h = h + (increment * brushFactor);
                        table.setHeightQuick(x, y, h);
                    }
                }
                // The loop bounds may run past the grid. The range check above skips those cells,
                // and these breaks stop iterating soon after the index passes resolution.
                if ( y > resolution ){
                    break;
                }
            }
            if ( x > resolution ){
                break;
            }
        }

        // Strict overlap test between the brush square and each chunk's square along both axes.
        // Only overlapping chunks re-read the heightmap.
        for ( int i = 0; i < chunksCount(); i++ ){
            TerrainChunk chunk = chunkAt( i );

            float cx = chunk.getPositionX();
            if ( cx < brushEnd.x ){
                float cy = chunk.getPositionY();
                if ( cy < brushEnd.y ){
                    float mcx = cx + chunk.getChunkWidth();
                    if ( brushStart.x < mcx ){
                        float mcy = cy + chunk.getChunkWidth();
                        if ( brushStart.y < mcy ){
                            chunk.applyHeightmap( this );
                        }
                    }
                }
            }
        }
        pendingDataSave = true;
        // Restarts the collider delay so colliders wait until strokes have stopped for the
        // configured time.
        updateChunkCollidersDelay = delayAfterLastRaiseToUpdateColliders;
    }

    /**
     * Blends each covered vertex toward a Gaussian blur of its neighbourhood, with radius
     * size/width in normalized units. The weight is the brush factor times intensity/maxHeight, so
     * 6.25 with maxHeight 200 moves at most 3.125% toward the blurred value per stroke.
     */
    public void applySmooth(float intensity, float size, Vector2 worldLocation, Brush brush ){
        if ( terrainData == null ) {
            return;
        }
        Table table = getTable();
        Vector2 brushLocal = tmpVec2TL.get();
        brushLocal.set( worldLocation.x - gameObject.transform.getGlobalPositionX(),
                worldLocation.y - gameObject.transform.getGlobalPositionZ() );
        Vector2 brushStart = brushLocal.remove( size / 2, brushStartTL.get() );
        Vector2 brushEnd = brushLocal.add( size / 2, brushEndTL.get() );

        float startPX = brushStart.x / width;
        float startPY = brushStart.y / width;

        int startVerticeX = (int) ( resolution * startPX );
        int startVerticeY = (int) ( resolution * startPY );

        startVerticeX = Mathf.clampMin( 0, startVerticeX );
        startVerticeY = Mathf.clampMin( 0, startVerticeY );

        float endPX = brushEnd.x / width;
        float endPY = brushEnd.y / width;
        int endVerticeX = (int) ( resolution * endPX );
        int endVerticeY = (int) ( resolution * endPY );

        // Samples the same table being written, so cells already smoothed earlier in this pass
        // feed the blur of later cells.
        BlurListener blurListener = new BlurListener() {
            @Override
            public float getValue(float x, float y) {
                return table.getHeightQuick( (int) ( resolution * x ), (int) ( resolution * y ) );
            }
        };

        float intensityPercentage = intensity / maxHeight;

        for ( int x = startVerticeX; x < endVerticeX; x++ ) {
            for ( int y = startVerticeY; y < endVerticeY; y++ ) {
                if ( x >= 0 && x < resolution && y >= 0 && y < resolution ) {

                    float brushPerX = (float) (x - startVerticeX) / (float)((endVerticeX - 1) - startVerticeX);
                    float brushPerY = (float) (y - startVerticeY) / (float) ((endVerticeY - 1) - startVerticeY);

                    brushPerX = Mathf.clamp01( brushPerX );
                    brushPerY = Mathf.clamp01( brushPerY );

                    float brushFactor = brush.getIntensity( brushPerX, brushPerY );

                    if ( brushFactor > 0 ) {
                        float oldH = table.getHeightQuick(x, y);
                        float h = CPUGaussianBlur.blur(
                                (float) x / (float) resolution,
                                (float) y / (float) resolution,
                                size / width,
                                blurListener );
                        h = Mathf.blend( oldH, h, brushFactor * intensityPercentage );
                        table.setHeightQuick( x, y, h );
                    }
                }
                if ( y > resolution ){
                    break;
                }
            }
            if ( x > resolution ){
                break;
            }
        }

        for ( int i = 0; i < chunksCount(); i++ ){
            TerrainChunk chunk = chunkAt( i );

            float cx = chunk.getPositionX();
            if ( cx < brushEnd.x ){
                float cy = chunk.getPositionY();
                if ( cy < brushEnd.y ){
                    float mcx = cx + chunk.getChunkWidth();
                    if ( brushStart.x < mcx ){
                        float mcy = cy + chunk.getChunkWidth();
                        if ( brushStart.y < mcy ){
                            chunk.applyHeightmap( this );
                        }
                    }
                }
            }
        }
        pendingDataSave = true;
        updateChunkCollidersDelay = delayAfterLastRaiseToUpdateColliders;
    }

    /**
     * Pulls covered vertices toward levelHeight/maxHeight, for example 50/200 = 0.25, blending by
     * brush factor times intensity/maxHeight. Repeated strokes converge on the target height.
     */
    public void applyLevel(float intensity, float levelHeight, float size, Vector2 worldLocation, Brush brush ){
        if ( terrainData == null ) {
            return;
        }
        Table table = getTable();
        Vector2 brushLocal = tmpVec2TL.get();
        brushLocal.set( worldLocation.x - gameObject.transform.getGlobalPositionX(),
                worldLocation.y - gameObject.transform.getGlobalPositionZ() );
        Vector2 brushStart = brushLocal.remove( size / 2, brushStartTL.get() );
        Vector2 brushEnd = brushLocal.add( size / 2, brushEndTL.get() );

        float startPX = brushStart.x / width;
        float startPY = brushStart.y / width;

        int startVerticeX = (int) ( resolution * startPX );
        int startVerticeY = (int) ( resolution * startPY );

        startVerticeX = Mathf.clampMin( 0, startVerticeX );
        startVerticeY = Mathf.clampMin( 0, startVerticeY );

        float endPX = brushEnd.x / width;
        float endPY = brushEnd.y / width;
        int endVerticeX = (int) ( resolution * endPX );
        int endVerticeY = (int) ( resolution * endPY );

        BlurListener blurListener = new BlurListener() {
            @Override
            public float getValue(float x, float y) {
                return table.getHeightQuick( (int) ( resolution * x ), (int) ( resolution * y ) );
            }
        };

        float intensityPercentage = intensity / maxHeight;

        for ( int x = startVerticeX; x < endVerticeX; x++ ) {
            for ( int y = startVerticeY; y < endVerticeY; y++ ) {
                if ( x >= 0 && x < resolution && y >= 0 && y < resolution ) {

                    float brushPerX = (float) (x - startVerticeX) / (float)((endVerticeX - 1) - startVerticeX);
                    float brushPerY = (float) (y - startVerticeY) / (float) ((endVerticeY - 1) - startVerticeY);

                    brushPerX = Mathf.clamp01( brushPerX );
                    brushPerY = Mathf.clamp01( brushPerY );

                    float brushFactor = brush.getIntensity( brushPerX, brushPerY );

                    if ( brushFactor > 0 ) {
                        float oldH = table.getHeightQuick(x, y);
                        float h = ( levelHeight / maxHeight );
                        h = Mathf.blend( oldH, h, brushFactor * intensityPercentage );
                        table.setHeightQuick( x, y, h );
                    }
                }
                if ( y > resolution ){
                    break;
                }
            }
            if ( x > resolution ){
                break;
            }
        }

        for ( int i = 0; i < chunksCount(); i++ ){
            TerrainChunk chunk = chunkAt( i );

            float cx = chunk.getPositionX();
            if ( cx < brushEnd.x ){
                float cy = chunk.getPositionY();
                if ( cy < brushEnd.y ){
                    float mcx = cx + chunk.getChunkWidth();
                    if ( brushStart.x < mcx ){
                        float mcy = cy + chunk.getChunkWidth();
                        if ( brushStart.y < mcy ){
                            chunk.applyHeightmap( this );
                        }
                    }
                }
            }
        }
        pendingDataSave = true;
        updateChunkCollidersDelay = delayAfterLastRaiseToUpdateColliders;
    }

    /**
     * Paints layer layerIndex on the layer grid: raises its weight, scales every other layer down
     * and renormalizes so the weights at each texel sum to 1. Only texels with a brush factor
     * above 0.1 change, and only overlapping chunks refresh their layers.
     */
    public void applyPaint( float intensity, float size, Vector2 worldLocation, Brush brush, int layerIndex ){
        if ( terrainData == null ) {
            return;
        }
        // Paint intensity is a 0..1 fraction, unlike the height brushes, which divide by
        // maxHeight.
        intensity = Mathf.clamp01( intensity );

        Main.getContext();

        // Every layer index other than the painted one is collected, comparing the data objects by
        // reference.
        TerrainLayerData data = terrainData.layerDataFor( layerIndex );

        List<TerrainLayerData> othersData = otherDataListTL.get();
        othersData.clear();
        for ( int i = 0; i < layers.size(); i++ ){
            TerrainLayerData d = terrainData.layerDataFor( i );
            if ( d != data ){
                othersData.add( d );
            }
        }

        Vector2 brushLocal = tmpVec2TL.get();
        brushLocal.set( worldLocation.x - gameObject.transform.getGlobalPositionX(),
                worldLocation.y - gameObject.transform.getGlobalPositionZ() );
        Vector2 brushStart = brushLocal.remove( size / 2, brushStartTL.get() );
        Vector2 brushEnd = brushLocal.add( size / 2, brushEndTL.get() );

        float startPX = brushStart.x / width;
        float startPY = brushStart.y / width;

        int startVerticeX = (int) ( layersResolution * startPX );
        int startVerticeY = (int) ( layersResolution * startPY );

        startVerticeX = Mathf.clampMin( 0, startVerticeX );
        startVerticeY = Mathf.clampMin( 0, startVerticeY );

        float endPX = brushEnd.x / width;
        float endPY = brushEnd.y / width;
        int endVerticeX = (int) ( layersResolution * endPX );
        int endVerticeY = (int) ( layersResolution * endPY );

        for ( int x = startVerticeX; x < endVerticeX; x++ ) {
            for ( int y = startVerticeY; y < endVerticeY; y++ ) {
                if ( x >= 0 && x < layersResolution && y >= 0 && y < layersResolution ) {

                    float brushPerX = (float) (x - startVerticeX) / (float)((endVerticeX - 1) - startVerticeX);
                    float brushPerY = (float) (y - startVerticeY) / (float) ((endVerticeY - 1) - startVerticeY);

                    brushPerX = Mathf.clamp01( brushPerX );
                    brushPerY = Mathf.clamp01( brushPerY );

                    float brushFactor = brush.getIntensity( brushPerX, brushPerY );

                    // Example with two layers, target 0.2 and other 0.8, intensity 0.5 and factor
                    // 1: target becomes 0.7 and other 0.4, so the total is 1.1. The stored results
                    // are 0.636 and 0.364.
                    if ( brushFactor > 0.1f ) {
                        float h = data.getIntensity(x, y);
                        h = Mathf.clamp01( h + ( intensity * brushFactor ) );

                        // The reduced other weights are computed twice: once to get the total,
                        // then again to divide and write. Writing in the first pass would change
                        // the values before the total is known.
                        float total = h;
                        for ( int i = 0; i < othersData.size(); i++ ) {
                            TerrainLayerData otherData = othersData.get( i );
                            float otherH = otherData.getIntensity( x, y );
                            otherH = Mathf.clamp01( otherH - ( intensity * brushFactor * otherH ) );
                            total += otherH;
                        }

                        for ( int i = 0; i < othersData.size(); i++ ) {
                            TerrainLayerData otherData = othersData.get( i );
                            float otherH = otherData.getIntensity( x, y );
                            otherH = Mathf.clamp01( otherH - ( intensity * brushFactor * otherH ) );
                            otherH = otherH / total;
                            otherData.setIntensity( x, y, otherH );
                        }

                        data.setIntensity( x, y, h / total );
                    }
                }
                if ( y > layersResolution ){
                    break;
                }
            }
            if ( x > layersResolution ){
                break;
            }
        }

        // Overlapping chunks re-read all layer weights, since every layer's grid may have changed.
        for ( int i = 0; i < chunksCount(); i++ ){
            TerrainChunk chunk = chunkAt( i );

            float cx = chunk.getPositionX();
            if ( cx < brushEnd.x ){
                float cy = chunk.getPositionY();
                if ( cy < brushEnd.y ){
                    float mcx = cx + chunk.getChunkWidth();
                    if ( brushStart.x < mcx ){
                        float mcy = cy + chunk.getChunkWidth();
                        if ( brushStart.y < mcy ){
                            chunk.applyLayers();
                        }
                    }
                }
            }
        }
        pendingDataSave = true;
        // Clears the scratch list so the thread-local does not keep the layer data alive.
        othersData.clear();
    }

    /**
     * Renormalizes every texel so the layer weights sum to 1. Negative weights count as 0, and a
     * texel whose weights are all zero gets the first layer at 1. Example: 0.5, 0.5 and 1.0 become
     * 0.25, 0.25 and 0.5. It runs under the layers lock, and chunks refresh at the end.
     */
    private void normalizeAllLayers() {
        synchronized (this.layers) {
            List<NormalizeLayer> layers = layersListTL.get();
            layers.clear();

            synchronized (normalizeLayerCache) {
                for (int i = 0; i < this.layers.size(); i++) {
                    TerrainLayer layer = this.layers.get(i);
                    TerrainLayerData data = layerDataFor(layer);
                    // Reuses pooled pair objects before allocating. They go back to the pool after
                    // the pass.
                    if (!normalizeLayerCache.isEmpty()) {
                        NormalizeLayer normalizeLayer = normalizeLayerCache.remove(0);
                        normalizeLayer.layer = layer;
                        normalizeLayer.data = data;
                        layers.add(normalizeLayer);
                    } else {
                        layers.add(new NormalizeLayer(layer, data));
                    }
                }
            }

            if (!layers.isEmpty()) {
                List<NormalizeData> normalize = normalizeListTL.get();
                normalize.clear();
                // Per-call pool for NormalizeData. Entries are recycled after each texel, so only
                // one set per layer is ever allocated.
                List<NormalizeData> unused = new ArrayList<>();
                for (int x = 0; x < layersResolution; x++) {
                    for (int y = 0; y < layersResolution; y++) {
                        float total = 0;
                        for (int l = 0; l < layers.size(); l++) {
                            NormalizeLayer layer = layers.get(l);
                            TerrainLayerData data = layer.data;
                            float v = data.getIntensity(x, y);
                            if (v < 0) {
                                v = 0;
                            }
                            NormalizeData tmp;
                            if (!unused.isEmpty()) {
                                tmp = unused.remove(0);
                                tmp.v = v;
                                tmp.data = data;
                                normalize.add(tmp);
                            } else {
                                normalize.add(tmp = new NormalizeData(v, data));
                            }
                            total += v;
                        }
                        for (int i = 0; i < normalize.size(); i++) {
                            NormalizeData layer = normalize.get(i);
                            // Weights are divided by the sum. A zero sum leaves every weight at 0,
                            // and the rule below then gives the first layer full weight.
                            layer.v = total == 0 ? 0 : layer.v / total;
                            if (i == 0 && total == 0) {
                                layer.v = 1;
                            }
                            if (layer.v < 0) {
                                layer.v = 0;
                            }
                            layer.data.setIntensity(x, y, layer.v);
                        }
                        unused.addAll( normalize );
                        normalize.clear();
                    }
                }
            }
            synchronized (normalizeLayerCache) {
                normalizeLayerCache.addAll(layers);
            }

            applyLayers();
        }
    }

    /**
     * Same renormalization for a single texel. Here the NormalizeData objects come from the shared
     * normalizeDataCache, guarded by its own lock.
     */
    private void normalizeLayers( int x, int y ) {
        synchronized (this.layers) {
            List<NormalizeLayer> layers = layersListTL.get();
            layers.clear();

            synchronized (normalizeLayerCache) {
                for (int i = 0; i < this.layers.size(); i++) {
                    TerrainLayer layer = this.layers.get(i);
                    TerrainLayerData data = layerDataFor(layer);
                    if (!normalizeLayerCache.isEmpty()) {
                        NormalizeLayer normalizeLayer = normalizeLayerCache.remove(0);
                        normalizeLayer.layer = layer;
                        normalizeLayer.data = data;
                        layers.add(normalizeLayer);
                    } else {
                        layers.add(new NormalizeLayer(layer, data));
                    }
                }
            }

            if (!layers.isEmpty()) {
                List<NormalizeData> normalize = normalizeListTL.get();
                normalize.clear();
                float total = 0;

                synchronized ( normalizeDataCache ){
                    for (int l = 0; l < layers.size(); l++) {
                        NormalizeLayer layer = layers.get(l);
                        TerrainLayerData data = layer.data;
                        float v = data.getIntensity(x, y);
                        if (v < 0) {
                            v = 0;
                        }
                        NormalizeData tmp;
                        if (!normalizeDataCache.isEmpty()) {
                            tmp = normalizeDataCache.remove(0);
                            tmp.v = v;
                            tmp.data = data;
                            normalize.add(tmp);
                        } else {
                            normalize.add(tmp = new NormalizeData(v, data));
                        }
                        total += v;
                    }
                    for (int i = 0; i < normalize.size(); i++) {
                        NormalizeData layer = normalize.get(i);
                        // Divides by the sum. The first layer is then forced to 1 when the sum is
                        // zero.
                        layer.v = layer.v / total;
                        if (i == 0 && total == 0) {
                            layer.v = 1;
                        }
                        if (layer.v < 0) {
                            layer.v = 0;
                        }
                        layer.data.setIntensity(x, y, layer.v);
                    }
                    normalizeDataCache.addAll( normalize );
                }
                normalize.clear();
            }
            synchronized (normalizeLayerCache) {
                normalizeLayerCache.addAll(layers);
            }
        }
    }

    /**
     * Single-texel renormalization over a caller-supplied layer list. Each weight is clamped to
     * 0..1 before summing and again after dividing.
     */
    private void normalizeLayers( int x, int y, List<NormalizeLayer> layers ) {

        synchronized ( normalizeDataCache ) {
            if ( !layers.isEmpty() ) {
                List<NormalizeData> normalize = normalizeListTL.get();
                normalize.clear();
                float total = 0;
                for ( int l = 0; l < layers.size(); l++ ) {
                    NormalizeLayer layer = layers.get( l );
                    TerrainLayerData data = layer.data;
                    float v = data.getIntensity(x, y);
                    v = Mathf.clamp01( v );
                    NormalizeData tmp;
                    if ( !normalizeDataCache.isEmpty() ) {
                        tmp = normalizeDataCache.remove( 0 );
                        tmp.v = v;
                        tmp.data = data;
                        normalize.add( tmp );
                    } else {
                        normalize.add( tmp = new NormalizeData( v, data ) );
                    }
                    total += v;
                }
                for ( int i = 0; i < normalize.size(); i++ ){
                    NormalizeData layer = normalize.get( i );
                    layer.v = layer.v / total;
                    layer.v = Mathf.clamp01( layer.v );
                    if ( i == 0 && total == 0 ){
                        layer.v = 1;
                    }
                    layer.data.setIntensity( x, y, layer.v );
                }
                normalizeDataCache.addAll( normalize );
                normalize.clear();
            }
        }
    }

    /**
     * Pooled pairing of a layer with its weight grid, reused through normalizeLayerCache.
     */
    private static class NormalizeLayer{

        TerrainLayer layer;
        TerrainLayerData data;

        public NormalizeLayer( TerrainLayer layer, TerrainLayerData data) {
            this.layer = layer;
            this.data = data;
        }
    }

    /**
     * Pooled holder for one layer's weight at the texel being normalized, before it is written
     * back.
     */
    private static class NormalizeData{
        float v;
        TerrainLayerData data;

        public NormalizeData( float v, TerrainLayerData data) {
            this.v = v;
            this.data = data;
        }
    }

    /**
     * World width of one chunk: width times the chunk's share of the heightmap, so 512 * 128/512 =
     * 128.
     */
    private float calculateChunkWidth() {
        float percentage = (float) calculateMaxChunkResolution() / (float) resolution;
        return this.width * percentage;
    }

    /**
     * Vertices per chunk side: resolution divided by ceil(sqrt(maxChunks)). 512 with 16 chunks
     * gives 128.
     */
    private int calculateMaxChunkResolution() {
        int sideChunks = (int) Mathf.ceil( Mathf.sqrt(maxChunks) );
        return resolution / sideChunks;
    }

    /**
     * Texels per chunk side in the layer grids, using the same chunks-per-side split as the
     * heightmap.
     */
    private int calculateChunkLayerResolution() {
        int sideChunks = (int) Mathf.ceil( Mathf.sqrt(maxChunks) );
        return layersResolution / sideChunks;
    }

    public void removeFromGraphics() {
        if ( onGraphics ) {
            Engine.graphicsEngine.removeTerrain( this );
            onGraphics = false;
        }
    }

    /**
     * Copies the editable settings and clones each layer. terrainData, chunks and collision
     * settings are not copied: the clone shares the dataFile reference and loads its own data on
     * its first update.
     */
    @Override
    public Component clone() {
        STerrain terrain = new STerrain();
        terrain.dataFile = dataFile;
        terrain.resolution = resolution;
        terrain.layersResolution = layersResolution;
        terrain.width = width;
        terrain.maxChunks = maxChunks;
        terrain.minChunkResolution = minChunkResolution;
        terrain.renderLevels = renderLevels;
        terrain.minDistance = minDistance;
        terrain.maxDistance = maxDistance;
        terrain.maxHeight = maxHeight;
        terrain.wireframeMode = wireframeMode;
        terrain.importHeightMapHeight = importHeightMapHeight;
        for ( int i = 0; i < layers.size(); i++ ){
            TerrainLayer layer = layers.get( i );
            terrain.layers.add( layer.clone() );
        }
        terrain.shader = shader;
        terrain.layersEditorScroll = layersEditorScroll;
        terrain.tab = tab;
        return terrain;
    }

    /**
     * Leaves rendering when detached from its object.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        removeFromGraphics();
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.STerrain;
    }

    /**
     * Writes the terrain data file only when something changed since the last good save, creating the
     * file first if it is missing. The path is the project location plus dataFile.
     */
    @Override
    public JsonElement serialize(Context context) {
        if ( pendingDataSave ) {
            if ( terrainData != null ) {
                String fullPath = ProjectController.getLoadedProjectLocation( context ) + "/" + dataFile;
                fullPath = StringUtils.fixPath( fullPath );
                File file = new File( fullPath );
                // If creating the file fails, the exception is only printed, and serializeToFile
                // is still attempted.
                if ( ! file.exists() ) {
                    try {
                        file.createNewFile();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
                // serializeToFile's return value decides the flag: true clears it, while false
                // keeps it set so the next serialize tries again.
                pendingDataSave = ! terrainData.serializeToFile( file );
            }
        }
        return super.serialize(context);
    }

    /**
     * planes stays null until parallelUpdate or loadAsync first builds them.
     */
    public int planeCount() {
        return planes.length;
    }

    public TerrainPlane planeAt( int idx ) {
        return planes[idx];
    }

    public int chunksCount() {
        return chunkList.size();
    }
    
    public TerrainChunk chunkAt( int idx ) {
        return chunkList.get( idx );
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * The next parallelUpdate rebuilds planes and chunks, and getTable resizes the stored
     * heightmap to match.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getMinChunkResolution() {
        return minChunkResolution;
    }

    /**
     * Triggers a chunk rebuild on the next update. Planes are rebuilt only when renderLevels or
     * resolution change.
     */
    public void setMinChunkResolution(int minChunkResolution) {
        this.minChunkResolution = minChunkResolution;
    }

    public int getRenderLevels() {
        return renderLevels;
    }

    /**
     * The planes array is rebuilt on the next update because its length no longer matches.
     */
    public void setRenderLevels(int renderLevels) {
        this.renderLevels = renderLevels;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    /**
     * parallelUpdate sees the difference from its snapshot and reapplies every chunk collider.
     */
    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getHeightmapVerticeOffset() {
        return heightmapVerticeOffset;
    }

    /**
     * Queued only. update attaches it to the compound when collision is on and a Staticbody is
     * active.
     */
    public void addCollider( ChunkCollider chunkCollider) {
        synchronized ( appendChunkColliders ) {
            appendChunkColliders.add(chunkCollider);
        }
    }

    /**
     * Queued only. update removes the shape from the compound and from both the active and append
     * lists.
     */
    public void removeCollider(ChunkCollider chunkCollider) {
        synchronized ( removeChunkColliders ) {
            removeChunkColliders.add( chunkCollider );
        }
    }

    /**
     * Returns 0 when no data is loaded. Calling getTable may resize the heightmap first.
     */
    public float getHeight(int x, int y ) {
        Table table = getTable();
        if ( table != null ) {
            return table.getHeightQuick( x, y );
        }
        return 0f;
    }

    /**
     * Writes the table only. Chunks and the save flag are updated only when applyHeight is called
     * afterwards.
     */
    public void setHeight(int x, int y, float height) {
        Table table = getTable();
        if ( table != null ) {
            table.setHeight( x, y, height );
        }
    }

    public void applyHeight() {
        applyHeightmap();
    }

    public boolean hasTable() {
        return terrainData != null;
    }

    /**
     * Queued for a background thread, which parallelUpdate starts when no other task is running.
     */
    public void addColliderThread(Runnable runnable) {
        synchronized ( asyncColliderThreads ) {
            asyncColliderThreads.add( runnable );
        }
    }

    /**
     * A queued task is removed. A running task gets an interrupt, which it must check for itself;
     * its thread still clears the running state when the task returns.
     */
    public void interruptCollider(Runnable runnable) {
        synchronized ( asyncColliderThreads ) {
            asyncColliderThreads.remove( runnable );
            if ( runningCollider == runnable ) {
                if ( runningColliderThread != null ) {
                    try {
                        runningColliderThread.interrupt();
                    }catch ( Exception e ) {
                        e.printStackTrace();
                    }catch ( Error e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void setRuntime( JAVARuntime.Component run ) {
        this.run = run;
    }

    /**
     * Creates the runtime wrapper on first request and returns the same one afterwards.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if ( run == null ) {
            return run = new JAVARuntime.STerrain( this );
        }
        return run;
    }

    /**
     * Matches the four notifyFinish calls made by loadAsync.
     */
    @Override
    public int countAsync() {
        return 4;
    }

    /**
     * World-load path in four reported steps: load the data file, compute resolutions and build
     * planes, build the chunk grid, then let each chunk load its own data in order.
     */
    @Override
    public void loadAsync(WorldLoadProgress listener) {
        listener.setStepProgress(0);
        loadScheduled();
        listener.setStepProgress(1);
        listener.notifyFinish();

        int chunkTextureResolution = updateResolutionsCache();
        int maxChunkResolution = calculateMaxChunkResolution();
        float chunkWidth = calculateChunkWidth();
        listener.setStepProgress(0);
        heightmapVerticeOffset = 1.0f / ( (float) (maxChunkResolution - 1 ) );
        updatePlanes( maxChunkResolution );
        listener.setStepProgress(1);
        listener.notifyFinish();

        listener.setStepProgress(0);
        updateChunksCount( chunkTextureResolution, maxChunkResolution );
        listener.setStepProgress(1);
        listener.notifyFinish();

        listener.setStepProgress(0);
        for ( int i = 0; i < chunkList.size(); i++ ) {
            TerrainChunk chunk = chunkList.get( i );
            chunk.loadAsync(this, resolutions, width, chunkWidth);
        }
        listener.setStepProgress(1);
        listener.notifyFinish();
    }

    /**
     * Both accessors lock layers, so they do not run while a per-frame update or normalization
     * pass holds the list.
     */
    public int layersCount(){
        synchronized ( layers ) {
            return layers.size();
        }
    }

    public TerrainLayer layerAt(int i){
        synchronized ( layers ) {
            return layers.get( i );
        }
    }

    /**
     * Returns null when no data is loaded.
     */
    public TerrainLayerData layerDataFor(TerrainLayer layer){
        if ( terrainData != null ){
            return terrainData.layerDataFor( layer );
        }
        return null;
    }

    /**
     * Returns the internal array itself, so writes to it change what is rendered.
     */
    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * Copies the given matrix and replaces matrixFrameID with a random value between -999999 and
     * 999999.
     */
    public void setRenderMatrix(float[] renderMatrix) {
        MatrixUtils.copy( renderMatrix, this.renderMatrix );
        matrixFrameID = RandomF.intRange( -999999, 999999 );
    }
}
