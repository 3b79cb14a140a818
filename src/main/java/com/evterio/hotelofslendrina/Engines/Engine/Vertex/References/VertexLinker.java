/*
 * Tracks which ModelRenderer objects use a vertex, each through a ModelLinkReference, locking on
 * the list for every access. addLink ignores a renderer that is already linked, removeLink also
 * drops cleared links, and hasLink reports whether any link still yields a renderer.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.References;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The model renderers that draw a vertex, held weakly.
 */
public class VertexLinker {

    /**
     * Transient, so links are not serialized with their owner. Final, so the lock object never
     * changes.
     */
    private final transient List<ModelLinkReference> links = new ArrayList<>();

    public void addLink(ModelRenderer renderer) {
        synchronized (links) {
            for (ModelLinkReference link : links) {
                // Identity check against live links: a renderer already present is not added
                // twice.
                if (link.get() == renderer) return;
            }
            links.add(new ModelLinkReference(renderer));
        }
    }

    public void removeLink(ModelRenderer renderer) {
        synchronized (links) {
            // Walks backward so indices stay valid while removing. Cleared links are dropped in
            // the same pass.
            for (int i = links.size() - 1; i >= 0; i--) {
                ModelRenderer linked = links.get(i).get();
                if (linked == null || linked == renderer) links.remove(i);
            }
        }
    }

    /**
     * Whether some live model renderer draws the vertex.
     */
    public boolean hasLink() {
        synchronized (links) {
            for (ModelLinkReference link : links) {
                // A link whose renderer is gone doesn't count, so stale entries never keep this
                // true.
                if (link.get() != null) return true;
            }
        }
        return false;
    }

    /**
     * Drops every link; the vertex's data is being destroyed.
     */
    public void deepDestroy() {
        synchronized (links) {
            links.clear();
        }
    }
}
