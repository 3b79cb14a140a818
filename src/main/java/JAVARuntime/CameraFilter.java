/*
 * Holds an engine filter with its camera: engine-backed filter classes pass both in, while a
 * script filter uses the no-argument constructor and overrides getFilterMenu to choose its menu.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;

/**
 * Base of the camera filters: the script-side face of an engine filter and the base class of
 * filters written in scripts.
 */
@ClassCategory(cat = "Rendering")
public class CameraFilter {

    @IgnoreAutoComplete
    public final Filter filter;
    @IgnoreAutoComplete
    public final Camera camera;

    /**
     * For scripts.
     */
    public CameraFilter() {
        // A script filter has no engine filter or camera of its own, so both fields stay null.
        this(null, null);
    }

    @IgnoreAutoComplete
    public CameraFilter(Filter filter, Camera camera) {
        this.filter = filter;
        this.camera = camera;
    }

    /**
     * The menu a script filter is listed under, e.g. "Effects"; null lists it at the top.
     */
    public String getFilterMenu() {
        return null;
    }
}
