/*
 * Keeps one square region of a terrain: a float heightmap texture read from the shared height
 * table, a list of layer maps that hold terrain layers in channels, and a physics collider built
 * from the terrain's first plane with heights sampled from the table. The terrain drives it by
 * calling parallelUpdate and then update, and loadAsync runs both in one call. parallelUpdate
 * refreshes the chunk matrix first, because collider builds read it, then refreshes the heightmap
 * and collider, and then the layers. A finished collider is parked in pendingCollider with
 * requestSwapCollider set, and is only swapped in on a later parallelUpdate. The apply and
 * invalidate methods only set flags or queues that the next update passes consume.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk;

import android.opengl.Matrix;

import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.ColliderNavMesh;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainR32FTexture;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainResolutions;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.NativeIndexedMesh;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.NativeTriangleIndexVertexArray;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TerrainChunk {
    /**
     * Per-thread scratch matrix, so buildCollider can run inline or on the terrain's collider
     * thread without two builds sharing one instance.
     */
    private static final ThreadLocal<Matrix4> matrix4TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    /**
     * Per-thread scratch vector, reused for every vertex in buildCollider for the same reason as
     * the matrix above.
     */
    private static final ThreadLocal<Vector3> vector3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Created lazily by parallelUpdateHeightMap on first use; destroy releases it and sets it back
     * to null.
     */
    private TerrainR32FTexture heightMap;

    private final float totalSteps = 3f;
    private final float step = 1f / totalSteps;
    private final List<LayerMap> layerMapList = new ArrayList<>();
    /**
     * Scratch list filled by parallelUpdateLayers with maps that hold no current terrain layer;
     * removeScheduledLayers empties it again.
     */
    private final List<LayerMap> removeLayerMapList = new ArrayList<>();

    /**
     * Maps queued by invalidateLayers. They are invalidated on the next parallelUpdateLayers and
     * the queue is then cleared, so invalidation is deferred to the parallel pass.
     */
    private final List<LayerMap> invalidateLayerMapList = new ArrayList<>();

    /**
     * Set by buildCollider once pendingCollider is ready and cleared by the swap in
     * parallelUpdateHeightMap; its monitor also guards each read and write of pendingCollider
     * during that handoff.
     */
    private final AtomicBoolean requestSwapCollider = new AtomicBoolean();
    /**
     * True from the moment an async build is queued until its runnable finishes or is interrupted;
     * every change to it is made under its own monitor.
     */
    private final AtomicBoolean asyncGenerating = new AtomicBoolean();

    /**
     * activeCollider is the one registered with the terrain; pendingCollider is built but not yet
     * added.
     */
    private ChunkCollider activeCollider;
    private ChunkCollider pendingCollider;
    /**
     * Rebuild request, set by applyCollider or by abandoning an async build; cleared once a build
     * is started.
     */
    private boolean pendingUpdateCollider;

    /**
     * Runnable last handed to the terrain's collider thread, kept so it can be interrupted; the
     * runnable clears it when it ends.
     */
    private Runnable asyncRunnable;

    /**
     * Exists only between a collider's onAttach and onDetach callbacks, so the nav mesh is only
     * fed after a collider has attached.
     */
    private ColliderNavMesh navMesh;

    /**
     * Feeds the nav mesh from the active collider, falling back to the pending one, and returns
     * null when neither exists. The identity matrix is enough because buildCollider already
     * applies renderMatrix to every collider vertex.
     */
    public final ColliderNavMesh.Listener colliderNavMeshListener = new ColliderNavMesh.Listener() {
        @Override
        public Vertex getVertex() {
            if (activeCollider != null) {
                Vertex vertex = new Vertex();
                vertex.setVertices(activeCollider.getVertices());
                vertex.setTriangles(activeCollider.getTriangles());
                return vertex;
            }

            if (pendingCollider != null) {
                Vertex vertex = new Vertex();
                vertex.setVertices(pendingCollider.getVertices());
                vertex.setTriangles(pendingCollider.getTriangles());
                return vertex;
            }

            return null;
        }

        @Override
        public float[] getMatrix() {
            return Matrix4.getIdentityMatrix();
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public String getError() {
            return null;
        }
    };

    /**
     * Origin and side length, in table cells, of the square of the height table this chunk
     * samples.
     */
    private final int heightMapStartX;
    private final int heightMapStartY;
    private final int heightMapResolution;

    /**
     * Texture-map origin, passed to every LayerMap this chunk creates.
     */
    private final int textureMapStartX;
    private final int textureMapStartY;

    /**
     * Starts at -1 so the first updateMatrix call builds the matrix, since any other width differs
     * from it.
     */
    private float chunkWidth = -1;
    /**
     * Column-major 4x4 matrix, as android.opengl.Matrix uses, that moves the unit plane to the
     * chunk origin and scales X and Z by chunkWidth. Its monitor guards the rewrite in
     * updateMatrix and the copy in buildCollider.
     */
    private final float[] renderMatrix = new float[16];

    private float positionX;
    private float positionY;

    public TerrainChunk(int heightMapStartX, int heightMapStartY, int heightMapResolution, int textureMapStartX, int textureMapStartY) {
        this.heightMapStartX = heightMapStartX;
        this.heightMapStartY = heightMapStartY;
        this.heightMapResolution = heightMapResolution;

        this.textureMapStartX = textureMapStartX;
        this.textureMapStartY = textureMapStartY;
    }

    /**
     * Order matters: the matrix is updated before the heightmap step because that step may build a
     * collider from it. The nav mesh step comes last and uses disabledUpdate when path finding is
     * off on the terrain.
     */
    public void parallelUpdate(STerrain terrain, TerrainResolutions resolutions, float terrainWidth, float chunkWidth) {
        Table table = terrain.getTable();

        updateMatrix(resolutions, terrainWidth, chunkWidth);
        parallelUpdateHeightMap(table, terrain);
        parallelUpdateLayers(terrain, resolutions);

        if (navMesh != null) {
            if (terrain.pathFinderCollider && terrain.activePathFinder) {
                navMesh.update(terrain.gameObject, colliderNavMeshListener);
            } else {
                navMesh.disabledUpdate(terrain.gameObject, colliderNavMeshListener);
            }
        }
    }

    /**
     * Applies the layer maps and the heightmap texture prepared by parallelUpdate.
     */
    public void update(STerrain terrain, TerrainResolutions resolutions, float terrainWidth, float chunkWidth) {
        updateLayers(terrain, resolutions);

        TerrainR32FTexture heightMap = this.heightMap;
        if (heightMap != null) {
            heightMap.update();
        }
    }

    /**
     * Runs the matrix, heightmap and layer steps and then update in one call, but never touches
     * the nav mesh.
     */
    public void loadAsync(STerrain terrain, TerrainResolutions resolutions, float terrainWidth, float chunkWidth) {
        Table table = terrain.getTable();

        updateMatrix(resolutions, terrainWidth, chunkWidth);
        parallelUpdateHeightMap(table, terrain);
        parallelUpdateLayers(terrain, resolutions);

        updateLayers(terrain, resolutions);

        TerrainR32FTexture heightMap = this.heightMap;
        if (heightMap != null) {
            heightMap.update();
        }
    }

    /**
     * Builds the heightmap texture on first use, with a listener that reads heights straight from
     * the table, then refreshes this chunk's square. Exceptions and errors are only printed, so
     * the collider logic below still runs after a failed refresh.
     */
    private void parallelUpdateHeightMap(
            final Table table,
            STerrain terrain
    ) {
        try {
            if (heightMap == null) {
                heightMap = new TerrainR32FTexture(
                        heightMapResolution,
                        new TerrainR32FTexture.AbsBlackPaintListener() {
                            @Override
                            public int getTableResolution() {
                                return table.getResolution();
                            }

                            @Override
                            public float getPixelR(int x, int y) {
                                return table.getHeightQuick(x, y);
                            }
                        },
                        TerrainR32FTexture.PaintMode.BillinearBorders,
                        TextureConfig.Filter.Nearest
                );
            }

            // Refreshes a heightMapResolution-sided square whose corner is (heightMapStartX,
            // heightMapStartY).
            heightMap.parallelUpdate(heightMapResolution, heightMapStartX, heightMapStartY);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // While the game runs, if no collider exists yet and BlockGame is the first-collider mode,
        // an async build still in flight is abandoned and restarted with current data, and its
        // queued runnable is interrupted. The nested lock is the same monitor, so it
        // re-enters.
        if (GameController.isRunning()) {
            synchronized (asyncGenerating) {
                if (asyncGenerating.get() && activeCollider == null && terrain.chunkFirstCollider == STerrain.LoadType.BlockGame) {
                    if (activeCollider == null && terrain.chunkFirstCollider == STerrain.LoadType.BlockGame) {
                        Runnable asyncRunnable = this.asyncRunnable;
                        if (asyncRunnable != null) {
                            terrain.interruptCollider(asyncRunnable);
                            this.asyncRunnable = null;
                        }
                    }

                    synchronized (asyncGenerating) {
                        asyncGenerating.set(false);
                    }

                    pendingUpdateCollider = true;
                }
            }
        }

        // A rebuild needs the request flag, at least one plane with vertices, and the terrain's
        // canUpdateChunkColliders switch. A swap is checked on every call while collision is
        // enabled.
        if (terrain.enableCollision) {
            if (pendingUpdateCollider && terrain.planeCount() > 0 && terrain.canUpdateChunkColliders && terrain.planeAt(0) != null && terrain.planeAt(0).getVertices() != null) {
                boolean canUpdateNext;

                // A new build starts only when no async build is still in flight.
                synchronized (asyncGenerating) {
                    canUpdateNext = !asyncGenerating.get();
                }

                boolean forceAsync = false;
                // While the game is stopped, an existing collider is left alone and the request
                // stays set for later; a first collider is then always built async.
                if (canUpdateNext && GameController.isStopped()) {
                    if (activeCollider != null) {
                        canUpdateNext = false;
                    } else {
                        forceAsync = true;
                    }
                }

                // Example: game running, no collider yet, chunkFirstCollider Async, so the build
                // goes async; once a collider exists and chunkNextCollider is not Async, the next
                // build runs inline here.
                if (canUpdateNext) {
                    boolean onAsync = false;

                    if (forceAsync) {
                        onAsync = true;
                    } else {
                        if (activeCollider == null) {
                            if (terrain.chunkFirstCollider == STerrain.LoadType.Async) {
                                onAsync = true;
                            }
                        } else {
                            if (terrain.chunkNextCollider == STerrain.LoadType.Async) {
                                onAsync = true;
                            }
                        }
                    }

                    if (!onAsync) {
                        buildCollider(table, terrain);
                    } else {
                        synchronized (asyncGenerating) {
                            asyncGenerating.set(true);
                        }

                        // The runnable builds the collider, then clears the flag and its own
                        // reference; the swap still waits for a later parallelUpdate.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (table != null) {
                                    buildCollider(table, terrain);
                                }

                                synchronized (asyncGenerating) {
                                    asyncGenerating.set(false);
                                }

                                asyncRunnable = null;
                            }
                        };
                        asyncRunnable = runnable;

                        terrain.addColliderThread(runnable);
                    }

                    // Cleared for inline and queued builds alike; only applyCollider or an
                    // abandoned async build sets it again.
                    pendingUpdateCollider = false;
                }
            }

            // The swap runs under the same monitor buildCollider holds while publishing, so it
            // never sees a half-set pending collider. The old collider is removed from the terrain
            // before the new one is added.
            synchronized (requestSwapCollider) {
                if (requestSwapCollider.get()) {
                    ChunkCollider activeCollider = this.activeCollider;
                    if (activeCollider != null) {
                        terrain.removeCollider(activeCollider);
                        this.activeCollider = null;
                    }

                    terrain.addCollider(pendingCollider);
                    this.activeCollider = pendingCollider;

                    pendingCollider = null;
                    requestSwapCollider.set(false);
                }
            }
        }
    }

    /**
     * Copies plane 0's vertices, moves each into terrain space with renderMatrix, replaces Y with
     * a height sampled from the table, and wraps the result in a Bullet BvhTriangleMeshShape. The
     * plane's triangle index buffer is used directly, not copied.
     */
    private void buildCollider(
            final Table table,
            final STerrain terrain
    ) {
        if (terrain.planeCount() > 0 && terrain.planeAt(0) != null && terrain.planeAt(0).getVertices() != null) {
            TerrainPlane plane = terrain.planeAt(0);

            NativeTriangleIndexVertexArray vertexArray = new NativeTriangleIndexVertexArray();
            NativeIndexedMesh indexedMesh = new NativeIndexedMesh();

            NativeFloatBuffer vertices = new NativeFloatBuffer(plane.getVertices().capacity());
            vertices.position(0);

            Matrix4 matrix4 = matrix4TL.get();
            // The matrix is copied under the lock because updateMatrix may rewrite the array
            // meanwhile.
            synchronized (renderMatrix) {
                matrix4.setCollumMajorQuick(renderMatrix);
            }

            Vector3 vertex = vector3TL.get();

            float rescaler = terrain.colliderHeight;
            for (int i = 0; i < plane.getVerticesCount(); i++) {
                plane.getVerticeAt(i, vertex);

                // Plane coordinates are read before the transform; clamped to 0..1, they pick the
                // table cell to sample.
                float percentX = Mathf.clamp01(vertex.getX());
                float percentY = Mathf.clamp01(vertex.getZ());

                matrix4.multQuick(vertex, vertex);

                // Height factor below 0.5 flattens the vertex to Y = 0; anything else gives it the
                // full height.
                float factor = plane.getHeightFactor().get(i) < 0.5f ? 0 : 1;

                int heightStartX = heightMapResolution;

                // Example: resolution 65, start (64, 0), percentX 0.5 and percentY 0 give cell
                // ((int)(64 * 0.5) + 64, 0) = (96, 0).
                float height = table.getHeight(
                        (int) ((heightStartX - 1) * percentX) + heightMapStartX,
                        (int) ((heightStartX - 1) * percentY) + heightMapStartY
                );

                // Example: table height 0.25, maxHeight 100, factor 1 and colliderHeight 1 give Y
                // = 25.
                vertex.setY(height * terrain.maxHeight * factor * rescaler);
                vertices.put(vertex);
            }

            indexedMesh.vertexBase = vertices;
            indexedMesh.vertexStride = 3;
            indexedMesh.numVertices = plane.getVerticesCount();
            indexedMesh.triangleIndexBase = plane.getTriangles();
            indexedMesh.triangleIndexStride = 3;
            indexedMesh.numTriangles = plane.getTrianglesCount();

            vertexArray.addIndexedMesh(indexedMesh);

            // The two true flags ask Bullet for quantized AABB compression and for building the
            // BVH right away.
            final BvhTriangleMeshShape triangleMeshShape = new BvhTriangleMeshShape(vertexArray, true, true);

            // A pending collider that has not been swapped in yet is simply replaced by the new
            // one.
            synchronized (requestSwapCollider) {
                requestSwapCollider.set(true);
                pendingCollider = new ChunkCollider(triangleMeshShape, vertices, plane.getTriangles(), new ChunkCollider.Listener() {
                    @Override
                    public void onAttach() {
                        // On attach, the previous nav mesh gets one last disabled update on the
                        // engine and a fresh nav mesh takes its place.
                        if (navMesh != null) {
                            final ColliderNavMesh oldNavMesh = navMesh;
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    if (oldNavMesh != null) {
                                        oldNavMesh.disabledUpdate(terrain.gameObject, colliderNavMeshListener);
                                    }
                                }
                            });
                        }

                        navMesh = new ColliderNavMesh();
                    }

                    @Override
                    public void onDetach() {
                        // On detach, both the disabled update and clearing the field run later on
                        // the engine, not in this callback.
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                if (navMesh != null) {
                                    navMesh.disabledUpdate(terrain.gameObject, colliderNavMeshListener);
                                    navMesh = null;
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Runs each layer map's update with the current resolutions while holding the list monitor.
     */
    private void updateLayers(STerrain terrain, TerrainResolutions resolutions) {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);
                layerMap.update(resolutions);
            }
        }
    }

    /**
     * First gives every terrain layer that no map holds a free channel. Then, under the list lock,
     * it runs queued invalidations, drops maps that hold none of the terrain's layers, and
     * parallel-updates the maps that remain.
     */
    private void parallelUpdateLayers(STerrain terrain, TerrainResolutions resolutions) {
        for (int i = 0; i < terrain.layersCount(); i++) {
            TerrainLayer layer = terrain.layerAt(i);

            TerrainLayerData layerData = terrain.layerDataFor(layer);
            LayerMap layerMap = findLayerContains(layer);

            if (layerMap == null) {
                addNewLayer(layer, layerData);
            }
        }

        synchronized (layerMapList) {
            synchronized (invalidateLayerMapList) {
                for (int i = 0; i < invalidateLayerMapList.size(); i++) {
                    LayerMap layer = invalidateLayerMapList.get(i);
                    layer.invalidateLayers();
                }

                invalidateLayerMapList.clear();
            }

            synchronized (removeLayerMapList) {
                for (int i = 0; i < layerMapList.size(); i++) {
                    LayerMap layerMap = layerMapList.get(i);

                    boolean used = false;
                    for (int j = 0; j < terrain.layersCount(); j++) {
                        TerrainLayer layer = terrain.layerAt(j);

                        if (layerMap.contains(layer)) {
                            used = true;
                            break;
                        }
                    }

                    // A map is kept as long as it holds at least one current layer.
                    if (!used) {
                        removeLayerMapList.add(layerMap);
                    }
                }

                // Called with both the list and removal monitors held, so no other method can
                // change either list during removal.
                removeScheduledLayers();
            }

            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);
                layerMap.parallelUpdate(resolutions);
            }
        }
    }

    /**
     * Destroys each scheduled map before removing it from the live list, then empties the
     * schedule.
     */
    private void removeScheduledLayers() {
        for (int i = 0; i < removeLayerMapList.size(); i++) {
            LayerMap map = removeLayerMapList.get(i);
            map.destroy();
        }

        layerMapList.removeAll(removeLayerMapList);
        removeLayerMapList.clear();
    }

    /**
     * Returns the first map whose determineChannelFor gives a channel other than None, or null
     * when no map holds the layer.
     */
    private LayerMap findLayerContains(TerrainLayer layer) {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);

                LayerMap.Channel channel = layerMap.determineChannelFor(layer);

                if (channel != LayerMap.Channel.None) {
                    return layerMap;
                }
            }

            return null;
        }
    }

    /**
     * Fills the first map that has a free channel; only when every map is full, or none exist, is
     * a new map created and appended.
     */
    private void addNewLayer(TerrainLayer layer, TerrainLayerData layerData) {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);

                if (layerMap.hasFreeChannel()) {
                    layerMap.insertToFree(layer, layerData);
                    return;
                }
            }

            LayerMap layerMap = new LayerMap(textureMapStartX, textureMapStartY);
            layerMap.insertToFree(layer, layerData);

            layerMapList.add(layerMap);
        }
    }

    /**
     * Recomputes only when chunkWidth changes, so a new terrainWidth alone keeps the old matrix.
     * Example: start X 64, resolutions.heightMap 256 and terrainWidth 100 give positionX = 64 /
     * 256 * 100 = 25.
     */
    private void updateMatrix(TerrainResolutions resolutions, float terrainWidth, float chunkWidth) {
        if (this.chunkWidth != chunkWidth) {
            this.chunkWidth = chunkWidth;

            float realWidth = terrainWidth;

            float x = (float) heightMapStartX / resolutions.heightMap * realWidth;
            float y = (float) heightMapStartY / resolutions.heightMap * realWidth;

            this.positionX = x;
            this.positionY = y;

            synchronized (renderMatrix) {
                Matrix.setIdentityM(renderMatrix, 0);
                Matrix.translateM(renderMatrix, 0, x, 0, y);

                MatrixUtils.scale(renderMatrix, chunkWidth, 1, chunkWidth);
            }
        }
    }

    /**
     * Pushes the heightmap bitmap, then requests a collider rebuild so physics matches the new
     * heights.
     */
    public void applyHeightmap(STerrain terrain) {
        TerrainR32FTexture heightMap = this.heightMap;
        if (heightMap != null) {
            heightMap.applyBitmap();
        }
        applyCollider(terrain);
    }

    /**
     * Interrupts any queued async build and clears its flag, so the next parallelUpdate can start
     * a rebuild at once.
     */
    public void applyCollider(STerrain terrain) {
        Runnable asyncRunnable = this.asyncRunnable;
        if (asyncRunnable != null) {
            terrain.interruptCollider(asyncRunnable);
            this.asyncRunnable = null;

            synchronized (asyncGenerating) {
                asyncGenerating.set(false);
            }
        }

        pendingUpdateCollider = true;
    }

    /**
     * Marks every layer map for repainting while holding the list monitor.
     */
    public void applyAllLayers() {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);
                layerMap.setNeedsPaint();
            }
        }
    }

    /**
     * Same as applyAllLayers, but iterates without taking the list monitor.
     */
    public void applyLayers() {
        for (int i = 0; i < layerMapList.size(); i++) {
            LayerMap map = layerMapList.get(i);
            map.setNeedsPaint();
        }
    }

    /**
     * Repaints only the map holding the given layer; a layer no map holds is ignored.
     */
    public void applyLayer(TerrainLayer terrainLayer) {
        LayerMap layerMap = findLayerContains(terrainLayer);
        if (layerMap != null) {
            layerMap.setNeedsPaint();
        }
    }

    /**
     * Queues each map at most once; the contains check skips maps already queued.
     */
    public void invalidateLayers() {
        synchronized (layerMapList) {
            synchronized (invalidateLayerMapList) {
                for (int i = 0; i < layerMapList.size(); i++) {
                    LayerMap layerMap = layerMapList.get(i);

                    if (!invalidateLayerMapList.contains(layerMap)) {
                        invalidateLayerMapList.add(layerMap);
                    }
                }
            }
        }
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getChunkWidth() {
        return chunkWidth;
    }

    /**
     * Returns the live array, which updateMatrix rewrites in place.
     */
    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * Null before the first heightmap update and after destroy.
     */
    public TextureInstance getHeightMapTexture() {
        TerrainR32FTexture heightMap = this.heightMap;
        if (heightMap != null) {
            return heightMap.getTexture();
        } else {
            return null;
        }
    }

    public int mapCount() {
        return layerMapList.size();
    }

    public LayerMap mapAt(int index) {
        return layerMapList.get(index);
    }

    public boolean hasColliderActive() {
        return activeCollider != null;
    }

    /**
     * Frees the heightmap texture and every layer map, then removes the active collider from the
     * terrain; the pending collider and any queued build are not touched here.
     */
    public void destroy(STerrain terrain) {
        TerrainR32FTexture heightMap = this.heightMap;
        if (heightMap != null) {
            heightMap.destroy();
            this.heightMap = null;
        }

        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);
                layerMap.destroy();
            }

            layerMapList.clear();
        }

        ChunkCollider activeCollider = this.activeCollider;
        if (activeCollider != null) {
            terrain.removeCollider(activeCollider);
            this.activeCollider = null;
        }
    }
}
