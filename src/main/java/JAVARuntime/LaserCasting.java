/*
 * Wraps the engine's LaserCasting component for scripts: the constructor hands it to Component and
 * also keeps it in a field of the engine's own type.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Prototyping")
public class LaserCasting extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.LaserCasting component;

    @IgnoreAutoComplete
    public LaserCasting(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping.LaserCasting component) {
        super(component);
        this.component = component;
    }
}
