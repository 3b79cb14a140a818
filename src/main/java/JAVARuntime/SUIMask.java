/*
 * Script-side wrapper for an engine SUIMask. The constructor passes it to Component and also keeps
 * it in a field typed as the engine class.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "SupremeUI")
public class SUIMask extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIMask component;

    @IgnoreAutoComplete
    public SUIMask(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIMask component) {
        super(component);
        this.component = component;
    }
}
