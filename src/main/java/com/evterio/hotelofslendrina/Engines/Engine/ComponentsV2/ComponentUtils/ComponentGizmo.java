/*
 * Holds the ModelRenderer of a component's gizmo and detaches it from its GameObject when
 * destroyed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ComponentUtils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

/**
 * A model drawn as a gizmo for a component.
 */
public class ComponentGizmo {
    public ModelRenderer gizmoRenderer;

    /**
     * Takes the renderer off the object it is drawn with.
     */
    public void destroy() {
        if (gizmoRenderer != null && gizmoRenderer.gameObject != null)
            gizmoRenderer.gameObject.removeComponent(gizmoRenderer);
        // Cleared even when nothing was removed, so a second destroy does nothing.
        gizmoRenderer = null;
    }
}
