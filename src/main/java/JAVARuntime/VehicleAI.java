/*
 * Script-side wrapper for an engine VehicleAI. The constructor passes it to Component and also
 * keeps it in a field typed as the engine class.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Prototyping")
public class VehicleAI extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.VehicleAI component;

    @IgnoreAutoComplete
    public VehicleAI(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.VehicleAI component) {
        super(component);
        this.component = component;
    }
}
