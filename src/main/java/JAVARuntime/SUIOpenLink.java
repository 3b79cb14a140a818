/*
 * Script-side wrapper for an engine SUIOpenLink. The constructor passes it to Component and also
 * keeps it in a field typed as the engine class.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "SupremeUI")
public class SUIOpenLink extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIOpenLink component;

    @IgnoreAutoComplete
    public SUIOpenLink(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIOpenLink component) {
        super(component);
        this.component = component;
    }
}
