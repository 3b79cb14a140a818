/*
 * Builds a tiled Detour navigation mesh from registered triangle geometry and answers path queries
 * on it. Callers fill the parallel vertices, indices and matrizes lists, then call regenerate,
 * which turns NavAgent settings into Recast configs, builds each tile over the geometry bounds and
 * hands the finished mesh to the engine to replace navMesh. findPath snaps both endpoints onto
 * that mesh, searches polygons and straightens the corridor into a Path of points, returning null
 * whenever there is no mesh or a step fails.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.recast4j.detour.DetourCommon;
import org.recast4j.detour.FindNearestPolyResult;
import org.recast4j.detour.MeshData;
import org.recast4j.detour.MeshTile;
import org.recast4j.detour.NavMesh;
import org.recast4j.detour.NavMeshQuery;
import org.recast4j.detour.Poly;
import org.recast4j.detour.QueryFilter;
import org.recast4j.detour.Result;
import org.recast4j.detour.SampleAreaModifications;
import org.recast4j.detour.StraightPathItem;
import org.recast4j.detour.TestDetourBuilder;
import org.recast4j.detour.NavMeshSetHeader;
import org.recast4j.recast.Recast;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.RecastConfig;
import org.recast4j.recast.RecastConstants;
import org.recast4j.recast.geom.InputGeomProvider;
import org.recast4j.recast.geom.NativeBufferSingleTrimeshInputGeomProvider;

public class NavData {

    /**
     * Set only through the Engine.runOnEngine callback at the end of a successful regenerate; null
     * until then, which findPath treats as no mesh.
     */
    private org.recast4j.detour.QuickTileNavMesh navMesh;

    /**
     * Entry k of vertices, indices and matrizes together describe one mesh.
     */
    public final List<NativeFloatBuffer> vertices = new ArrayList<>();
    public final List<NativeIntBuffer> indices = new ArrayList<>();
    public final List<MatrixReference> matrizes = new ArrayList<>();

    public NavAgent navAgent;

    public NavData(NavAgent navAgent) {
        this.navAgent = navAgent;
    }

    public NavMesh getNavMesh() {
        return navMesh;
    }

    public void regenerate() {
        // With no geometry the gizmo is cleared but the current navMesh is kept, since only a
        // successful build replaces it.
        if (vertices.isEmpty()) {
            deleteGizmo();
            return;
        } else if (vertices.size() != indices.size() || vertices.size() > matrizes.size()) {
            throw new IllegalArgumentException("Invalid lists " + vertices.size() + " | " + indices.size() + " | " + matrizes.size());
        }

        try {
            InputGeomProvider geom = new NativeBufferSingleTrimeshInputGeomProvider(vertices, indices, matrizes);

            NavMeshSetHeader header = new NavMeshSetHeader();
            header.magic = NavMeshSetHeader.NAVMESHSET_MAGIC;
            header.version = NavMeshSetHeader.NAVMESHSET_VERSION;
            // The origin is the geometry's minimum corner and tiles are square: tileSize cells of
            // cellSize, 32 * 0.30 = 9.6 units with defaults.
            DetourCommon.vCopy(header.params.orig, geom.getMeshBoundsMin());
            header.params.tileWidth = navAgent.tileSize * navAgent.cellSize;
            header.params.tileHeight = navAgent.tileSize * navAgent.cellSize;
            header.params.maxTiles = navAgent.maxTiles;
            header.params.maxPolys = navAgent.getMaxPolysPerTile();
            header.numTiles = 0;

            // Built in a local so the live navMesh stays usable by findPath while tiles are added.
            org.recast4j.detour.QuickTileNavMesh navMesh = new org.recast4j.detour.QuickTileNavMesh(header.params, navAgent.getVertsPerPoly());

            // One config serves all tiles: the border comes from agent radius and cell size,
            // regions use watershed partitioning and every area is marked as ground.
            RecastConfig cfg = new RecastConfig(true, navAgent.tileSize, navAgent.tileSize,
                    RecastConfig.calcBorder(navAgent.agentRadius, navAgent.cellSize), RecastConstants.PartitionType.WATERSHED,
                    navAgent.cellSize, navAgent.cellHeight, navAgent.agentMaxSlope, true, true, true,
                    navAgent.agentHeight, navAgent.agentRadius, navAgent.agentMaxClimb, navAgent.getRegionMinArea(),
                    navAgent.getRegionMergeArea(), navAgent.edgeMaxLen, navAgent.edgeMaxError,
                    navAgent.getVertsPerPoly(), true, navAgent.detailSampleDist, navAgent.detailSampleMaxError,
                    SampleAreaModifications.SAMPLE_AREAMOD_GROUND);

            TestDetourBuilder db = new TestDetourBuilder();
            float[] bmin = geom.getMeshBoundsMin();
            float[] bmax = geom.getMeshBoundsMax();
            // Tile columns and rows follow from the bounds at the agent's cell and tile size; a
            // 20-unit span at cellSize 0.30 is about 67 cells, so 3 tiles of 32.
            int[] twh = Recast.calcTileCount(bmin, bmax, navAgent.cellSize, navAgent.tileSize, navAgent.tileSize);

            int tw = twh[0];
            int th = twh[1];

            int i = tw * th;

            int processed = 0;

            for (int x = 0; x < tw; x++) {
                for (int y = 0; y < th; y++) {
                    // Each (x, y) gets its own builder config cut from the full bounds; a tile
                    // that yields no mesh data is skipped.
                    RecastBuilderConfig bcfg = new RecastBuilderConfig(cfg, bmin, bmax, x, y);
                    MeshData meshData = db.build(geom, bcfg, navAgent.agentHeight, navAgent.agentRadius,
                            navAgent.agentMaxClimb, x, y, false);
                    if (meshData != null) {
                        navMesh.addTileQuick(meshData, 0, 0);
                    }

                    processed++;
                }
            }

            createGizmo(navMesh);

            // The finished mesh is swapped in through Engine.runOnEngine, not directly on the
            // building thread.
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    NavData.this.navMesh = navMesh;
                }
            });
        } catch (TilesLimitReachedException e) {
            throw e;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void createGizmo(NavMesh navMesh) {
    }

    private void deleteGizmo() {
    }

    /**
     * size is the edge length of the box used to snap from and to onto the mesh.
     */
    public Path findPath(Vector3 from, Vector3 to, float size) {
        if (navMesh == null) {
            return null;
        }

        NavMeshQuery query = new NavMeshQuery(navMesh);

        // Every polygon passes and every step costs its straight-line length.
        QueryFilter filter = new QueryFilter() {
            @Override
            public boolean passFilter(long ref, MeshTile tile, Poly poly) {
                return true;
            }

            @Override
            public float getCost(float[] pa, float[] pb, long prevRef, MeshTile prevTile, Poly prevPoly, long curRef, MeshTile curTile, Poly curPoly, long nextRef, MeshTile nextTile, Poly nextPoly) {
                return DetourCommon.vLen(DetourCommon.vSub(pa, pb));
            }
        };

        float[] startPos = from.toArray();
        float[] endPos = to.toArray();

        // Half the size on each axis: size 2 searches 1 unit around each endpoint in x, y and z.
        float[] halfExtends = { size / 2, size / 2, size / 2 };

        Result<FindNearestPolyResult> startPoly = query.findNearestPoly(startPos, halfExtends, filter);
        Result<FindNearestPolyResult> endPoly = query.findNearestPoly(endPos, halfExtends, filter);

        FindNearestPolyResult startNearest = startPoly.result;
        FindNearestPolyResult endNeares = endPoly.result;

        float[] nearestPos = startNearest.getNearestPos();
        float[] endNearestPos = endNeares.getNearestPos();
        long nearestRef = startNearest.getNearestRef();
        long endRef = endNeares.getNearestRef();

        // A missing nearest point, a non-finite position or an invalid polygon reference at either
        // end ends the query with null.
        if(Objects.isNull(nearestPos)){
            return null;
        }

        if(Objects.isNull(endNearestPos)){
            return null;
        }

        if(!DetourCommon.vIsFinite(nearestPos)){
            return null;
        }

        if(!DetourCommon.vIsFinite(endNearestPos)){
            return null;
        }

        if(!navMesh.isValidPolyRef(nearestRef)){
            return null;
        }

        if(!navMesh.isValidPolyRef(endRef)){
            return null;
        }

        // The polygon search runs between the snapped positions on the two found polygons.
        Result<List<Long>> pathResult = query.findPath(nearestRef, endRef, nearestPos, endNearestPos, filter);

        if (pathResult.succeeded()) {
            List<Long> path = pathResult.result;
            // Straightening uses the original from and to, not the snapped positions. The fourth
            // argument caps the returned points, not the polygons; the result list grows as needed,
            // so no cap keeps every corner and the end.
            Result<List<StraightPathItem>> straightPathResult = query.findStraightPath(startPos, endPos, path, Integer.MAX_VALUE, 1);

            if(straightPathResult.succeeded()){
                List<StraightPathItem> straightPath = straightPathResult.result;
                Path finalPath = new Path();

                // Each straight-path point becomes a new Vector3, kept in the order returned.
                for(StraightPathItem straightPathItem : straightPath){
                    finalPath.appendPoint(new Vector3(straightPathItem.getPos()));
                }

                return finalPath;
            }
        }

        // Reached when the polygon search or the straightening fails.
        return null;
    }
}
