/*
 * Collects the mask elements on the path from a render hierarchy node up to its root.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIMaskElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIRenderHierarchy;

import java.util.List;

public class SUIHierarchyUtils
{
    /**
     * Follows parent links recursively and appends each SUIMaskHierarchy's element, so the nearest
     * mask comes first. For the chain plain, mask A, plain, mask B, out receives A then B. A null
     * start adds nothing.
     */
    public static void invertMasksSearch(SUIRenderHierarchy hierarchy, List<SUIMaskElement> out)
    {
        if (hierarchy == null) return ;

        if (hierarchy instanceof SUIMaskHierarchy)
        {
            SUIMaskHierarchy hie = (SUIMaskHierarchy)hierarchy;

            out.add(hie.SUIMaskElement);

            invertMasksSearch(hie.parent, out);
        }
        else
        {
            // Stops a node that is its own parent from recursing forever; this check runs only on
            // non-mask nodes.
            if (hierarchy.parent == hierarchy)
            {
                throw new IllegalArgumentException("Parent pointer can't be == the same hierarchy object");
            }

            invertMasksSearch(hierarchy.parent, out);
        }
    }
}
