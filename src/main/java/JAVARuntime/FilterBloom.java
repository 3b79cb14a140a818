/*
 * Script-side face of the engine Bloom camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterBloom extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Bloom instance;

    @IgnoreAutoComplete
    public FilterBloom(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Bloom instance) {
        // The camera comes from the engine filter, so a null instance throws NullPointerException;
        // CameraFilter.filter and instance are then one object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
