/*
 * Wraps the engine's SUIJoystick component for scripts, passing it to Component and keeping the
 * same object in a field of the engine type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "SupremeUI")
public class SUIJoystick extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIJoystick component;

    @IgnoreAutoComplete
    public SUIJoystick(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIJoystick component) {
        super(component);
        this.component = component;
    }
}
