/*
 * Script-side wrapper holding, for its whole life, the engine Staticbody passed to its
 * constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class Staticbody {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody instance;

    @IgnoreAutoComplete
    public Staticbody(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody instance) {
        this.instance = instance;
    }
}
