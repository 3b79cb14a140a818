/*
 * Wraps the engine's PhysicalButton component for scripts, handing it to Component and keeping the
 * same object in a field of the engine type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Prototyping")
public class PhysicalButton extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton component;

    @IgnoreAutoComplete
    public PhysicalButton(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton component) {
        super(component);
        this.component = component;
    }
}
