/*
 * Keeps a process-wide list of loaded Vertex objects keyed by file, so importing the same file
 * again returns the loaded vertex unless a reload is forced. importVertex checks the registry
 * first. Otherwise it opens the file through ClassExporter, deserializes it with VertexSerializer
 * and registers the result. update runs each live vertex's pending work, and lostContext empties
 * the list. Every access locks the list itself, and entries whose reference no longer validates
 * are pruned on add and update.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data.VertexSerializer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.References.VertexReference;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the loaded vertices by file, held weakly: a vertex stays registered while something
 * uses it.
 */
public class VertexManager {

    public interface ImportProgress {
        void setProgress(float progress);
    }

    /**
     * Guarded by synchronizing on the list itself. prune expects the caller to hold that lock.
     */
    private static final List<VertexReference> vertices = new ArrayList<>();

    /**
     * Registers vertex under file, unless that vertex is registered already.
     */
    public static void addVertex(String file, Vertex vertex) {
        synchronized (vertices) {
            // Dead entries are cleared first, so the identity scan below covers only live ones.
            prune();
            for (VertexReference reference : vertices) {
                // Identity check: a distinct Vertex with the same contents is still added.
                if (reference.get() == vertex) return;
            }
            vertices.add(new VertexReference(vertex, file));
        }
    }

    /**
     * Registers without looking for the vertex first; the caller knows it is new.
     */
    public static void addVertexDirect(String file, Vertex vertex) {
        synchronized (vertices) {
            vertices.add(new VertexReference(vertex, file));
        }
    }

    public static boolean contains(Vertex vertex) {
        synchronized (vertices) {
            for (VertexReference reference : vertices) {
                if (reference.get() == vertex) return true;
            }
        }
        return false;
    }

    public static Vertex findVertex(String file) {
        String path = StringUtils.fixPath(file);
        synchronized (vertices) {
            for (VertexReference reference : vertices) {
                // Matches either the normalized path or the raw string, since entries are stored
                // under fixPath(key) while callers may pass either form. A match whose vertex is
                // gone is passed over and the search continues.
                if (reference.compareFile(path) || reference.compareFile(file)) {
                    Vertex vertex = reference.get();
                    if (vertex != null) return vertex;
                }
            }
        }
        return null;
    }

    public static void remove(Vertex vertex) {
        synchronized (vertices) {
            // Walks backward, so removing index i doesn't shift entries still to be visited.
            // Cleared entries are dropped along the way.
            for (int i = vertices.size() - 1; i >= 0; i--) {
                Vertex registered = vertices.get(i).get();
                if (registered == null || registered == vertex) vertices.remove(i);
            }
        }
    }

    public static Vertex importVertex(String file, boolean fromAssets, boolean forceReload, ImportProgress progress) {
        return importVertex(file, fromAssets, Main.getContext(), forceReload, progress);
    }

    /**
     * The vertex of a .vertex file (in the assets when fromAssets, else in the project), the
     * registered one unless forceReload. Null when the file can't be read.
     */
    public static Vertex importVertex(String file, boolean fromAssets, Context context, boolean forceReload, ImportProgress progress) {
        // Asset files get a prefix, so an asset and a project file with the same path stay
        // separate entries and open from different places.
        String key = fromAssets ? "@@ASSET@@" + file : file;
        if (!forceReload) {
            Vertex found = findVertex(key);
            if (found != null) return found;
        }
        // A null stream means the file couldn't be opened, and the method returns null without
        // touching the registry.
        InputStream in = ClassExporter.getInputStream(key);
        if (in == null) return null;
        Vertex vertex;
        try {
            // The progress listener is adapted by method reference, or null is passed when there
            // is no listener.
            vertex = VertexSerializer.deserializeFile(in, progress == null ? null : progress::setProgress);
        } finally {
            // Closing in finally releases the stream even when deserialization throws. That
            // exception still propagates to the caller.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (vertex != null) {
            // file keeps the prefixed key, while the registry entry uses its fixed path.
            // findVertex tries both forms.
            vertex.file = key;
            // The direct add skips the duplicate scan because this vertex was just created.
            addVertexDirect(StringUtils.fixPath(key), vertex);
        }
        return vertex;
    }

    /**
     * Runs the work the registered vertices queued with apply (tangent frame, bounds).
     */
    public static void update() {
        // Takes a snapshot under the lock and runs the updates outside it. A vertex's update can
        // then change the registry without a ConcurrentModificationException on this list, and
        // other threads aren't blocked during the work.
        List<Vertex> current = new ArrayList<>();
        synchronized (vertices) {
            prune();
            for (VertexReference reference : vertices) {
                Vertex vertex = reference.get();
                if (vertex != null) current.add(vertex);
            }
        }
        for (Vertex vertex : current) vertex.update();
    }

    private static void prune() {
        for (int i = vertices.size() - 1; i >= 0; i--) {
            if (!vertices.get(i).validate()) vertices.remove(i);
        }
    }

    /**
     * The GL buffers went with the context; the registry forgets every vertex.
     */
    public static void lostContext() {
        synchronized (vertices) {
            vertices.clear();
        }
    }
}
