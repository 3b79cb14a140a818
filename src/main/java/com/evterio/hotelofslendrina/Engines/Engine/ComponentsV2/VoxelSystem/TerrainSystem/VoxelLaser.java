/*
 * Casts a ray against the meshes of loaded voxel chunks on a background task and hands the nearest
 * hit, or null, to a LaserListener. traceLaser wraps the ray in a LaserStreamData, visits every
 * chunk index from ChunkController in parallel, and calls traceOnChunk for each ready chunk that
 * has an active mesh. Hits go into the shared list under a lock, and the one with the smallest
 * distance is then picked. traceOnChunk first rejects chunks whose four horizontal corners all lie
 * beyond the ray's reach, then traces the mesh.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.evterio.hotelofslendrina.Engines.Engine.AsyncTask.AsyncTask;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class VoxelLaser {

    public static interface LaserListener {
        public void onFinish(LaserHit hit);
    }

    public static class LaserStreamData {
        public Ray ray;
        /**
         * Filled concurrently by the parallel chunk loop, so each add locks on this list.
         */
        public final List<LaserHit> hits = new ArrayList<LaserHit>();
    }

    /**
     * One scratch origin per thread, so traceOnChunk can reuse a vector without parallel workers
     * overwriting each other's value.
     */
    private static final ThreadLocal<Vector3> originTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * The listener gets null when no chunk produced a hit; otherwise it gets the hit with the
     * smallest getDistance.
     */
    public static void traceLaser(Vector3 pos, Vector3 dir, float length, LaserListener listener) {
        new AsyncTask(new AsyncTask.Listener() {
            @Override
            public Object onBackground(Object data) {
                // set up laser data
                LaserStreamData lsd = new LaserStreamData();
                lsd.ray = new Ray(pos, dir, length);
                lsd.hits.clear();

                // trace laser on collection and iterate
                int c = ChunkController.chunkCount();
                // Chunk indices are split across worker threads; a null chunk, a chunk that is not
                // ready, or one without an active mesh is skipped.
                IntStream.range(0, c).parallel().forEach(x -> {
                    VoxelChunk chunk = ChunkController.chunkAt(x);

                    // try to trace the laser
                    if (chunk != null && chunk.isReady()) {
                        Vertex vertex = chunk.activeVertex;
                        if (vertex != null) {
                            LaserHit hit = traceOnChunk(lsd, chunk, vertex);
                            if (hit != null) {
                                synchronized (lsd.hits) {
                                    lsd.hits.add(hit);
                                }
                            }
                        }
                    }

                });

                // find the closest hit
                if (lsd.hits.isEmpty()) {
                    return null;
                } else {
                    LaserHit closestHit = lsd.hits.get(0);
                    for (int x = 1; x < lsd.hits.size(); x++) {
                        LaserHit hit = lsd.hits.get(x);
                        // Because the test uses <=, the later entry wins among equal distances,
                        // and entry order follows thread timing, so ties resolve unpredictably;
                        // e.g. distances 5, 3, 3 pick the third.
                        if (hit.getDistance() <= closestHit.getDistance()) {
                            closestHit = hit;
                        }
                    }
                    return closestHit;
                }
            }

            @Override
            public void onEngine(Object data) {
                if (data != null) {
                    LaserHit lcd = (LaserHit) data;
                    listener.onFinish(lcd);
                } else {
                    listener.onFinish(null);
                }
            }
        });
    }

    public static LaserHit traceOnChunk(LaserStreamData lsd, VoxelChunk chunk, Vertex vertex) {
        Vector3 origin = originTL.get();
        origin.set(lsd.ray.getRayDirection().getOrigin());
        // Y is zeroed so the reach test below works in the horizontal x/z plane only.
        origin.setY(0);

        LaserHit hit = null;

        // -- Calculating is chunk is in Distance --
        chunk.gameObject.transform.globalSqrtDistance(origin);

        // the chunk is skipped only when all four corners are outside

        float MaxDistance = lsd.ray.getDistance() + chunk.getWidth();
        // Ray length plus one chunk width, squared; e.g. length 20 and width 16 give 36, so 1296,
        // which each corner's value is compared against.
        MaxDistance *= MaxDistance;

        boolean firstDotOutSide = false;
        float gcx = chunk.gameObject.transform.getGlobalPositionX() - origin.getX();
        float gcz = chunk.gameObject.transform.getGlobalPositionZ() - origin.getZ();
        float sqrtDis = Vector2.sqrtLength(gcx, gcz);
        // Corners are tested in the order (x, z), (x + w, z), (x, z + w), (x + w, z + w); each
        // test runs only when every earlier corner was outside, so the first corner in reach ends
        // the checks and leaves the later flags false.
        firstDotOutSide = sqrtDis >= MaxDistance;

        boolean secondDotOutSide = false;
        if (firstDotOutSide) {
            gcx = chunk.gameObject.transform.getGlobalPositionX() + chunk.getWidth() - origin.getX();
            gcz = chunk.gameObject.transform.getGlobalPositionZ() - origin.getZ();
            sqrtDis = Vector2.sqrtLength(gcx, gcz);
            secondDotOutSide = sqrtDis >= MaxDistance;
        }

        boolean thirdDotOutSide = false;
        if (secondDotOutSide) {
            gcx = chunk.gameObject.transform.getGlobalPositionX() - origin.getX();
            gcz = chunk.gameObject.transform.getGlobalPositionZ() + chunk.getWidth() - origin.getZ();
            sqrtDis = Vector2.sqrtLength(gcx, gcz);
            thirdDotOutSide = sqrtDis >= MaxDistance;
        }

        boolean lastDotOutSide = false;
        if (thirdDotOutSide) {
            gcx = chunk.gameObject.transform.getGlobalPositionX() + chunk.getWidth() - origin.getX();
            gcz = chunk.gameObject.transform.getGlobalPositionZ() + chunk.getWidth() - origin.getZ();
            sqrtDis = Vector2.sqrtLength(gcx, gcz);
            lastDotOutSide = sqrtDis >= MaxDistance;
        }

        // True when any corner is in reach; because the tests are chained, this is the same as
        // lastDotOutSide being false.
        if (!firstDotOutSide || !secondDotOutSide || !thirdDotOutSide || !lastDotOutSide) {
            // if mesh is not ready, then skip the chunk
            if (vertex.getVertices() == null || vertex.getTriangles() == null) {
                return null;
            }

            // a NullPointerException while tracing skips the chunk
            try {
                // Traces against the mesh as placed by the chunk's transform, asking for the
                // closest point.
                hit = vertex.traceRay(chunk.gameObject.transform, lsd.ray, JAVARuntime.Vertex.RayMode.ClosestPoint);
                if (hit != null) {
                    // Tagging the hit with the chunk's object lets the listener tell which chunk
                    // was struck.
                    hit.setGameObject(chunk.gameObject);
                }
            } catch (NullPointerException e) {

            }
        }

        return hit;

    }

}
