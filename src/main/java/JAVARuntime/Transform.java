/*
 * Script-side wrapper holding, for its whole life, the engine Transform passed to its constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Transform")
public class Transform {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform instance;

    @IgnoreAutoComplete
    public Transform(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform instance) {
        this.instance = instance;
    }
}
