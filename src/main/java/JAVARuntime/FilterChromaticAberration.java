/*
 * Script-side face of the engine ChromaticAberration camera filter.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class FilterChromaticAberration extends CameraFilter {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration instance;

    @IgnoreAutoComplete
    public FilterChromaticAberration(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration instance) {
        // The camera is taken from the engine filter, so passing null throws NullPointerException;
        // CameraFilter.filter and instance then hold one object.
        super(instance, instance.camera);
        this.instance = instance;
    }
}
