/*
 * Script-side face of the engine HPOP component; its typed component field is the same object
 * Component keeps as the engine component.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class HPOP extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP component;

    @IgnoreAutoComplete
    public HPOP(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP component) {
        super(component);
        this.component = component;
    }
}
