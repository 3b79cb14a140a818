/*
 * Caches loaded OBJ meshes as Vertex objects keyed by their fixed-up path, so that importing the
 * same file again returns the existing Vertex while its reference still passes weakTest. importObj
 * checks the objs list first, then loads from the project or engine location and records the
 * result. A listener registered when the class loads copies live references into solidReferences
 * before the world is destroyed and rebuilds objs from them after a reload. update prunes
 * references that fail validate, and lostContext empties the cache. Locks are always taken in the
 * order solidReferences, then objs, then toDelete.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjController;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.References.VertexReference;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadReferenceHandler;
import com.evterio.hotelofslendrina.Engines.Utils.Models.Obj.ObjImport;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

import de.javagl.obj.Obj;

public class ObjController {

    /**
     * Cache entries, guarded by synchronizing on the list itself; one is added for each import
     * that the cache does not serve.
     */
    private static final List<VertexReference> objs = new ArrayList<VertexReference>(0);
    /**
     * Scratch list used by update to collect failed entries, so they are removed in one removeAll
     * after the scan.
     */
    private static final List<VertexReference> toDelete = new ArrayList<VertexReference>(0);

    static {
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {
            @Override
            public void beforeDestroy() {
                storeSolidReferences();
            }

            @Override
            public void afterReload() {
                resetSolidReferences();
            }

            @Override
            public void clear() {
                clearSolidReferences();
            }
        });
    }

    /**
     * Strong snapshot of path and Vertex pairs that carries cached meshes across a world reload;
     * storeSolidReferences fills it and resetSolidReferences reads it.
     */
    public static final List<SolidRef> solidReferences = new ArrayList<>();

    public static class SolidRef {
        public String path = null;
        public Vertex vertex = null;

        public SolidRef(final String path, final Vertex vertex) {
            this.path = path;
            this.vertex = vertex;
        }
    }

    public static void storeSolidReferences() {
        synchronized (solidReferences) {
            solidReferences.clear();
            synchronized (objs) {
                for (int i = 0; i < objs.size(); i++) {
                    final VertexReference vertexReference = objs.get(i);
                    // Only references that pass weakTest are copied, so entries whose Vertex is
                    // gone are dropped from the snapshot.
                    if (vertexReference.weakTest()) {
                        solidReferences.add(new SolidRef(vertexReference.getFile(), vertexReference.get())); //Converting obj to solid reference.
                    }
                }
            }
        }
    }

    public static void resetSolidReferences() {
        synchronized (solidReferences) {
            synchronized (objs) {
                // objs is rebuilt purely from the snapshot, which replaces anything added between
                // destroy and reload.
                objs.clear();
                for (int i = 0; i < solidReferences.size(); i++) {
                    final SolidRef ref = solidReferences.get(i);
                    objs.add(new VertexReference(ref.vertex, ref.path));
                }
            }
        }
    }

    public static void clearSolidReferences() {
        synchronized (solidReferences) {
            solidReferences.clear();
        }
    }

    /**
     * Updates and deletes values no longer used.
     */
    public static void update() {
        synchronized (objs) {
            synchronized (toDelete) {
                // Removal waits until the loop ends, so indices stay valid while the list is
                // scanned.
                for (int i = 0; i < objs.size(); i++) {
                    final VertexReference obj = objs.get(i);
                    if (!obj.validate()) {
                        toDelete.add(obj);
                    }
                }
                if (!toDelete.isEmpty()) {
                    objs.removeAll(toDelete);
                    toDelete.clear();
                }
            }
        }
    }

    public static void lostContext() {
        synchronized (objs) {
            synchronized (toDelete) {
                objs.clear();
                toDelete.clear();
            }
        }
    }

    public static Vertex importObj(final String str, final boolean isEngine) {
        if (str == null || str.isEmpty()) {
            throw new InvalidFilePath();
        }
        final String path = StringUtils.fixPath(str);
        if (path.isEmpty()) {
            throw new InvalidFilePath();
        }
        Vertex vertex = null;

        synchronized (objs) {
            if (!objs.isEmpty()) {
                for (int i = 0; i < objs.size(); i++) {
                    final VertexReference obj = objs.get(i);
                    if (obj.compareFile(path)) {
                        // A path match whose reference fails weakTest is passed over, and the file
                        // is loaded again below.
                        if (obj.weakTest()) {
                            return obj.get();
                        }
                    }
                }
            }
        }

        // Project files load only from the project; engine files try the engine location first and
        // fall back to the project when conversion gives null.
        if (!isEngine) {
            final Obj obj = new ObjImport().loadFromProject(path);
            vertex = ObjConverter.toVertex(obj);
        } else {
            final Obj obj = new ObjImport().loadFromEngine(path);
            vertex = ObjConverter.toVertex(obj);
            if (vertex == null) {
                final Obj obj2 = new ObjImport().loadFromProject(path);
                vertex = ObjConverter.toVertex(obj2);
            }
        }
        synchronized (objs) {
            // The reference is recorded even when vertex is null, while only a non-null vertex is
            // registered with VertexManager.
            objs.add(new VertexReference(vertex, path));
        }
        if (vertex != null) {
            VertexManager.addVertexDirect(path, vertex);
        }
        return vertex;
    }
}
