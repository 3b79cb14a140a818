/*
 * Wraps the engine's RoadPoint component for scripts, handing it to Component and keeping the same
 * object in a field of the engine type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Terrain")
public class RoadPoint extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Roads.RoadPoint component;

    @IgnoreAutoComplete
    public RoadPoint(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Roads.RoadPoint component) {
        super(component);
        this.component = component;
    }
}
