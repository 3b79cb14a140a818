/*
 * Script-side face of the engine Contrast camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterContrast extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Contrast instance;

    @IgnoreAutoComplete
    public FilterContrast(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Contrast instance) {
        // Because instance.camera is read here, a null instance throws NullPointerException;
        // filter and instance then refer to the same object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
