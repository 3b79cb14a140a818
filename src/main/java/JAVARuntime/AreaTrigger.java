/*
 * Script-side face of an engine physics area trigger: it only holds the engine object, given once
 * at construction and never replaced.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class AreaTrigger {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.AreaTrigger instance;

    @IgnoreAutoComplete
    public AreaTrigger(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.AreaTrigger instance) {
        this.instance = instance;
    }
}
