/*
 * Pairs a click listener with a runOnEngine flag, both fixed at construction. The listener is
 * transient, so Java serialization skips it and writes only the flag; the inspector entry passes
 * no factory.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * A button the inspector shows among the fields, with the listener its click calls.
 */
@ClassCategory(cat = "Inspector")
public class PropertiesButton {
    private final transient PropertiesButtonListener listener;
    private final boolean runOnEngine;

    public PropertiesButton(PropertiesButtonListener listener, boolean runOnEngine) {
        this.listener = listener;
        this.runOnEngine = runOnEngine;
    }

    /**
     * The button is made by the class that declares it.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(PropertiesButton.class, null);
    }
}
