/*
 * Script-side wrapper for an engine SUILinearLayout. The constructor hands the engine component to
 * Component and also keeps it here under its own engine type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "SupremeUI")
public class SUILinearLayout extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUILinearLayout component;

    @IgnoreAutoComplete
    public SUILinearLayout(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUILinearLayout component) {
        super(component);
        this.component = component;
    }
}
