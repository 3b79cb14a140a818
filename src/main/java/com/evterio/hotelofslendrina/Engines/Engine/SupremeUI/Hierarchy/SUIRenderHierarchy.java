package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIController;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Utils.ListUtils.ChunkedArrayList;

import java.util.List;

/**
 * Tree node for rendering that holds a controller, a parent link, child hierarchies and the
 * elements drawn at this level, both stored in ChunkedArrayList.
 */
public class SUIRenderHierarchy {
    public SUIController suiController;
    public SUIRenderHierarchy parent = null;
    public final List<SUIRenderHierarchy> childHierarchies = new ChunkedArrayList<>();
    public final List<SUIElement> elements = new ChunkedArrayList<>();

    /**
     * Only sets the link upward; the parent's childHierarchies list is not updated here, so
     * callers must add the child themselves.
     */
    public void setParent(SUIRenderHierarchy parent) {
        this.parent = parent;
    }

    /**
     * Clears the parent and both lists so the node can be reused, but leaves suiController as it
     * is.
     */
    public void reset(){
        this.parent = null;
        this.childHierarchies.clear();
        this.elements.clear();
    }
}
