/*
 * Script-side face of the engine Happy camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterHappy extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Happy instance;

    @IgnoreAutoComplete
    public FilterHappy(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Happy instance) {
        // Reading instance.camera makes a null instance throw NullPointerException; the inherited
        // filter field and instance then hold one object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
