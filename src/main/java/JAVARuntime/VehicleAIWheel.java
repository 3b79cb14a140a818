/*
 * Script-side wrapper for an engine VehicleAIWheel. The constructor passes it to Component and
 * also keeps it in a field typed as the engine class.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Prototyping")
public class VehicleAIWheel extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel component;

    @IgnoreAutoComplete
    public VehicleAIWheel(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel component) {
        super(component);
        this.component = component;
    }
}
