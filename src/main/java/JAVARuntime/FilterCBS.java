/*
 * Script-side face of the engine CBS camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterCBS extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.CBS instance;

    @IgnoreAutoComplete
    public FilterCBS(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.CBS instance) {
        // instance.camera is read first, so a null instance throws NullPointerException; the
        // inherited filter field and instance are then the same object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
