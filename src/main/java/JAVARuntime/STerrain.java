/*
 * Wraps the engine's STerrain component for scripts, passing it to Component and keeping the same
 * object in a field of the engine type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Terrain")
public class STerrain extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain component;

    @IgnoreAutoComplete
    public STerrain(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain component) {
        super(component);
        this.component = component;
    }
}
