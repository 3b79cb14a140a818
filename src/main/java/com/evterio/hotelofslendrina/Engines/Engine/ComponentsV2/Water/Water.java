/*
 * An empty Component subclass built with a null argument to its parent, and instances are what
 * WaterRenderer keeps in its list.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Water;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;

public class Water extends Component {

    public Water() {
        super(null);
    }
}
