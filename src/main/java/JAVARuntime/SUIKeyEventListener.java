/*
 * Wraps the engine's SUIKeyEventListener component for scripts. The constructor passes it to
 * Component and keeps it again in a field of the engine type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "SupremeUI")
public class SUIKeyEventListener extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIKeyEventListener component;

    @IgnoreAutoComplete
    public SUIKeyEventListener(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIKeyEventListener component) {
        super(component);
        this.component = component;
    }
}
