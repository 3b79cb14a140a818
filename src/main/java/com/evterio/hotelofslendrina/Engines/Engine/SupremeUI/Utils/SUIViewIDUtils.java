/*
 * Finds the view ID for a game object by scanning its components.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.ElementLayout;

public class SUIViewIDUtils
{
    /**
     * An active ElementLayout always wins over an active SUIRect, even one earlier in the list,
     * because layouts get a full pass first. Within each pass the lowest index wins. Inactive
     * components are skipped, and 0 is returned when no component of either kind is active.
     */
    public static int determineViewID(GameObject gameObject)
    {
        for (int i = 0; i < gameObject.componentCount(); ++i)
        {
            Component component = gameObject.componentAt(i);

            if (component instanceof ElementLayout)
            {
                ElementLayout elementLayout = (ElementLayout) component;

                if (component.isHierarchyActive())
                {
                    return elementLayout.getViewID();
                }
            }
        }

        for (int i = 0; i < gameObject.componentCount(); ++i)
        {
            Component component = gameObject.componentAt(i);

            if (component instanceof SUIRect)
            {
                SUIRect suiRect = (SUIRect) component;

                if (component.isHierarchyActive())
                {
                    return suiRect.getViewID();
                }
            }
        }

        return 0;
    }
}
