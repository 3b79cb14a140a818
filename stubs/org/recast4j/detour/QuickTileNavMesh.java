/*
 * Stand-in for the addTileQuick member that only a private fork of recast4j's NavMesh had: a
 * subclass of the served recast4j 1.4.4 NavMesh that adds tiles through the served addTile, and
 * opens isValidPolyRef, which the fork had public.
 */
package org.recast4j.detour;

import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.TilesLimitReachedException;

public class QuickTileNavMesh extends NavMesh {

    public QuickTileNavMesh(NavMeshParams params, int maxVertsPerPoly) {
        super(params, maxVertsPerPoly);
    }

    /**
     * Adds the tile and returns its reference; a mesh already holding maxTiles tiles throws
     * TilesLimitReachedException instead.
     */
    public long addTileQuick(MeshData data, int flags, long lastRef) {
        if (getTileCount() >= getMaxTiles()) {
            throw new TilesLimitReachedException("Tiles limit of " + getMaxTiles() + " reached");
        }
        return addTile(data, flags, lastRef);
    }

    @Override
    public boolean isValidPolyRef(long ref) {
        return super.isValidPolyRef(ref);
    }
}
