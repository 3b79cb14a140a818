/*
 * Stand-in for the nav mesh set header of a private fork of recast4j, whose fields are public
 * (the served recast4j 1.4.4 keeps org.recast4j.detour.io.NavMeshSetHeader's fields package-private):
 * own code holding the values a caller fills in before building a NavMesh from params.
 */
package org.recast4j.detour;

public class NavMeshSetHeader {
    /** 'MSET', as in Detour's nav mesh set files. */
    public static final int NAVMESHSET_MAGIC = 'M' << 24 | 'S' << 16 | 'E' << 8 | 'T';
    public static final int NAVMESHSET_VERSION = 1;

    public int magic;
    public int version;
    public int numTiles;
    public final NavMeshParams params = new NavMeshParams();
}
