/*
 * Script-side face of the engine Flora camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterFlora extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Flora instance;

    @IgnoreAutoComplete
    public FilterFlora(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Flora instance) {
        // The camera is read from the engine filter, so null throws NullPointerException; the
        // inherited filter field and instance are then one object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
