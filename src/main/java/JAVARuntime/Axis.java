/*
 * Script-side face of an engine input axis: it holds the engine axis object, set once at
 * construction.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Input")
public class Axis {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Input.VOS.Axis axis;

    @IgnoreAutoComplete
    public Axis(com.evterio.hotelofslendrina.Engines.Input.VOS.Axis axis) {
        this.axis = axis;
    }
}
