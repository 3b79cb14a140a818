/*
 * Render hierarchy node that also carries the mask element given to its constructor.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIMaskElement;

public class SUIMaskHierarchy extends SUIRenderHierarchy {
    public SUIMaskElement SUIMaskElement;

    public SUIMaskHierarchy(SUIMaskElement maskElement){
        this.SUIMaskElement = maskElement;
    }
}
