/*
 * Script-side face of the engine Brightness camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterBrightness extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Brightness instance;

    @IgnoreAutoComplete
    public FilterBrightness(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Brightness instance) {
        // The camera is read from the engine filter, so a null instance throws
        // NullPointerException; filter and instance then refer to one object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
