/*
 * Script-side face of the engine GaussianBlur camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterGaussianBlur extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur instance;

    @IgnoreAutoComplete
    public FilterGaussianBlur(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur instance) {
        // The camera comes from the engine filter, so a null instance throws NullPointerException;
        // afterwards CameraFilter.filter and instance are the same object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
