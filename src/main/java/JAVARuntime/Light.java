/*
 * Wraps the engine's Light component for scripts; the same object goes to Component's constructor
 * and into a field of the engine type, so both refer to one instance.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class Light extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light component;

    @IgnoreAutoComplete
    public Light(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light component) {
        super(component);
        this.component = component;
    }
}
