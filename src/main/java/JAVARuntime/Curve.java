/*
 * Wraps an engine curve for scripts and gives the inspector entry that fills a new field with an
 * empty curve.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

@ClassCategory(cat = "Math")
public class Curve {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Curve.Curve instance;

    @IgnoreAutoComplete
    public Curve(com.evterio.hotelofslendrina.Engines.Engine.Curve.Curve instance) {
        // The engine curve is held by reference, so edits made through it show on both sides.
        this.instance = instance;
    }

    /**
     * A new field is a curve without points.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Curve.class, new InspectorEntries.Factory() {
            @Override
            public Object create() {
                // Each create call builds its own engine curve, so new fields never share one.
                return new Curve(new com.evterio.hotelofslendrina.Engines.Engine.Curve.Curve(null));
            }
        });
    }
}
