/*
 * Holds the block data of one chunk and turns it into a mesh across two threads. On the worker
 * side, parallelUpdate fills the blocks from a stored copy or the generator, registers the chunk
 * with ChunkController, and asks neighbours to rebuild once the registry holds it. It also
 * rebuilds the mesh whenever the reconstruct flag is set. On the engine thread, update takes the
 * new mesh through the pendingMesh flag, gives it to a ModelRenderer and removes the mesh it
 * replaced. destroy stores the blocks, leaves the registry and drops the shown mesh; onDetach
 * calls it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkConstructor;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimulator;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.FaceCreationData;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.OH3LevelIntArray;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One column of voxel blocks, width x height x width, whose minimum corner is at world block
 * (positionX, 0, positionZ). Blocks are stored (x, z, y) in local coordinates; 0 is air. The
 * blocks are made (or loaded) by the generator on the first parallel update, the faces are built
 * on the worker thread whenever a rebuild is scheduled, and the mesh is handed to a ModelRenderer
 * on the object on the engine thread.
 */
public class VoxelChunk extends Component {

    /**
     * The last mesh built, traced by VoxelLaser; null until the chunk is ready.
     */
    public transient Vertex activeVertex;

    private final int positionX, positionZ;
    private final int width, height;
    private final int atlasSideCount;
    private final String materialFile;
    private final GeneratorListener generator;

    private OH3LevelIntArray blocks;
    /**
     * These flags are atomics because one thread writes them and the other reads them. reconstruct
     * starts true so the first parallel update builds a mesh.
     */
    private final AtomicBoolean ready = new AtomicBoolean();
    private final AtomicBoolean reconstruct = new AtomicBoolean(true);
    private final AtomicBoolean pendingMesh = new AtomicBoolean();

    private final ChunkConstructor constructor = new ChunkConstructor(this);
    private final ChunkSimulator simulator = new ChunkSimulator(this);
    private ModelRenderer renderer;
    /**
     * The mesh currently handed to the renderer. It is kept so it can be removed from
     * VertexManager when it is replaced or on destroy.
     */
    private Vertex shownVertex;
    /**
     * Makes destroy run only once and stops both update paths afterwards.
     */
    private boolean destroyed;
    /**
     * Set once the registry holds this chunk, so neighbours are asked to rebuild only once.
     */
    private boolean registered;

    public VoxelChunk(int positionX, int positionZ, int width, int height, int atlasSideCount,
                      String materialFile, GeneratorListener generator) {
        super("VoxelChunk");
        this.positionX = positionX;
        this.positionZ = positionZ;
        this.width = width;
        this.height = height;
        this.atlasSideCount = atlasSideCount;
        this.materialFile = materialFile;
        this.generator = generator;
    }

    @Override
    public void parallelStart(GameObject gameObject, boolean isEditor) {
        // The first parallel call does the same work as every later one.
        parallelUpdate(gameObject, isEditor);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        if (destroyed) return;
        if (blocks == null) {
            generate();
            ChunkController.addChunk(this);
        }
        // The registry takes the chunk in on a later update, so chunks built before then (this
        // one too) showed faces toward each other: once it is in, they rebuild.
        if (!registered && ChunkController.contains(this)) {
            registered = true;
            // Example with positionX 16 and width 16: block 15 lies in the chunk at 0 and block 32
            // in the chunk at 32, one block past each side. The Z calls do the same along Z.
            reconstructNeighbour(positionX - 1, positionZ);
            reconstructNeighbour(positionX + width, positionZ);
            reconstructNeighbour(positionX, positionZ - 1);
            reconstructNeighbour(positionX, positionZ + width);
            scheduleReconstruct();
        }
        // getAndSet clears the flag before the rebuild starts. A schedule that arrives during the
        // rebuild sets it again, and another rebuild follows on the next update.
        if (reconstruct.getAndSet(false)) {
            rebuild();
        }
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        if (destroyed) return;
        // The flag is cleared first, so each built mesh is handed over only once.
        if (pendingMesh.getAndSet(false)) {
            Vertex vertex = activeVertex;
            // The first mesh creates and attaches the renderer; later meshes replace its model.
            if (renderer == null) {
                renderer = new ModelRenderer(vertex);
                renderer.materialFile = materialFile;
                gameObject.addComponent(renderer);
            } else {
                renderer.setModel(new Model(vertex));
            }
            // The replaced mesh is no longer drawn or traced.
            if (shownVertex != null && shownVertex != vertex) VertexManager.remove(shownVertex);
            shownVertex = vertex;
        }
    }

    private void reconstructNeighbour(int x, int z) {
        VoxelChunk chunk = ChunkController.getChunkFromBlock(x, 0, z);
        if (chunk != null) chunk.scheduleReconstruct();
    }

    private void generate() {
        // Chunk coordinates are the block position divided by width, the same keys destroy stores
        // under. A stored copy skips generation entirely.
        OH3LevelIntArray loaded = generator.loadChunk(positionX / width, positionZ / width);
        if (loaded != null) {
            blocks = loaded;
            return;
        }
        OH3LevelIntArray array = new OH3LevelIntArray(width, width, height);
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                int gx = positionX + x;
                int gz = positionZ + z;
                // The ground height is computed once per column and passed to every block in that
                // column.
                int ground = generator.getGroundHeight(gx, gz);
                for (int y = 0; y < height; y++) {
                    array.set(x, z, y, generator.getBlockType(gx, y, gz, ground));
                }
            }
        }
        blocks = array;
    }

    /**
     * Counts the faces first so the buffers get their exact size, then builds them.
     */
    private void rebuild() {
        ChunkSimData sim = new ChunkSimData();
        // The simulator writes the vertex, normal and triangle counts into sim. The UV buffer
        // reuses the vertex count, one UV per vertex.
        simulator.generateChunk(width, height, blocks, sim, positionX, positionZ);

        FaceCreationData data = new FaceCreationData();
        data.vertices = new Vector3Buffer(sim.verticesCount);
        data.normals = new Vector3Buffer(sim.normalsCount);
        data.uvMap = new Vector2Buffer(sim.verticesCount);
        data.triangles = new Point3Buffer(sim.trianglesCount);
        data.atlasSideCount = atlasSideCount;
        constructor.generateChunk(width, height, blocks, data, positionX, positionZ);

        // The buffers are rewound after writing so the Vertex reads them from the start.
        data.vertices.position(0);
        data.normals.position(0);
        data.uvMap.position(0);
        data.triangles.position(0);

        Vertex vertex = new Vertex();
        vertex.setVertices(data.vertices);
        vertex.setNormals(data.normals);
        vertex.setUVs(data.uvMap);
        vertex.setTriangles(data.triangles);
        vertex.apply();

        // activeVertex is written before pendingMesh is set. The atomic set and getAndSet order
        // these steps, so the engine thread sees the new mesh once it sees the flag.
        activeVertex = vertex;
        ready.set(true);
        pendingMesh.set(true);
    }

    public boolean isReady() {
        return ready.get();
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionZ() {
        return positionZ;
    }

    public int getWidth() {
        return width;
    }

    public int internalBlockIndexX(int x) {
        return x - positionX;
    }

    public int internalBlockIndexZ(int z) {
        return z - positionZ;
    }

    /**
     * World block coordinates.
     */
    public boolean containsBlock(int x, int y, int z) {
        return x >= positionX && x < positionX + width
                && z >= positionZ && z < positionZ + width
                && y >= 0 && y < height;
    }

    /**
     * The block at world coordinates; -1 outside the chunk or before it was generated.
     */
    public int getBlock(int x, int y, int z) {
        // The field is read once into a local, so the null check and the lookup use the same
        // array.
        OH3LevelIntArray blocks = this.blocks;
        if (blocks == null || !containsBlock(x, y, z)) return -1;
        // The array is indexed as (x, z, y) in local coordinates.
        return blocks.get(x - positionX, z - positionZ, y);
    }

    /**
     * Sets the block at world coordinates; false (and nothing changed) when the chunk doesn't hold
     * it. The caller schedules the rebuild.
     */
    public boolean setBlock(int x, int y, int z, int blockType) {
        OH3LevelIntArray blocks = this.blocks;
        if (blocks == null || !containsBlock(x, y, z)) return false;
        blocks.set(x - positionX, z - positionZ, y, blockType);
        return true;
    }

    public void scheduleReconstruct() {
        reconstruct.set(true);
    }

    /**
     * Hands the blocks to the generator for storing, leaves the chunk registry and releases the
     * mesh.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        // Blocks are stored under chunk coordinates, so a later chunk at the same place loads them
        // in generate.
        if (blocks != null) generator.storeChunk(blocks, positionX / width, positionZ / width);
        ChunkController.removeChunk(this);
        if (shownVertex != null) VertexManager.remove(shownVertex);
    }

    public void destroyComponent() {
        // Does nothing when the chunk is not on an object.
        if (gameObject != null) gameObject.removeComponent(this);
    }

    @Override
    public void onDetach() {
        destroy();
        super.onDetach();
    }
}
