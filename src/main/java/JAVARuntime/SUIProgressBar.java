/*
 * Script-side wrapper for an engine SUIProgressBar. The constructor passes it to Component and
 * keeps it under its engine type; Mode offers scripts the bar's orientations.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "SupremeUI")
public class SUIProgressBar extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIProgressBar component;

    @IgnoreAutoComplete
    public SUIProgressBar(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIProgressBar component) {
        super(component);
        this.component = component;
    }

    /**
     * Same constant names as the engine's SUIProgressBar.Mode, which converts by name.
     */
    public enum Mode {
        /**
         * Renaming or removing a constant breaks the by-name conversion to the engine's Mode.
         */
        Horizontal,
        Vertical
    }
}
