/*
 * Script-side face of the engine's blink light component.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Prototyping")
public class BlinkLight extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.BlinkLight component;

    @IgnoreAutoComplete
    public BlinkLight(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.BlinkLight component) {
        super(component);
        // Kept typed here as well as in Component, so callers need no cast from
        // getEngineComponent; both refer to the same object.
        this.component = component;
    }
}
