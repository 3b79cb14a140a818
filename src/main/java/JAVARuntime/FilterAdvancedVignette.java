/*
 * Script-side face of the engine AdvancedVignette camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterAdvancedVignette extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette instance;

    @IgnoreAutoComplete
    public FilterAdvancedVignette(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette instance) {
        // Reading instance.camera here means a null instance throws NullPointerException; after
        // this, filter and instance hold the same object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
