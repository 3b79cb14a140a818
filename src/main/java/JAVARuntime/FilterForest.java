/*
 * Script-side face of the engine Forest camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterForest extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Forest instance;

    @IgnoreAutoComplete
    public FilterForest(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Forest instance) {
        // instance.camera is read before anything is stored, so a null instance throws
        // NullPointerException; filter and instance then share one object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
