/*
 * Holds the engine's world light settings object for scripts; the reference is final, so a wrapper
 * stays tied to the one instance it was built with.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "World")
public class LightSettings {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings instance;

    @IgnoreAutoComplete
    public LightSettings(com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings instance) {
        this.instance = instance;
    }
}
