/*
 * Base type for the horizontal and vertical anchors. It adds no state of its own and only forwards
 * its constructors to SUIObjectReference, so an anchor can be made empty, from a guid alone, or
 * from a guid with its game object.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIObjectReference;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class SUIAnchorObject extends SUIObjectReference implements Serializable {
    public SUIAnchorObject() {
    }

    public SUIAnchorObject(OHString guid) {
        super(guid);
    }

    public SUIAnchorObject(OHString guid, GameObject gameObject) {
        super(guid, gameObject);
    }
}
