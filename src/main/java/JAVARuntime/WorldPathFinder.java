/*
 * Script-side wrapper holding, for its whole life, the engine's NavMeshSettings object passed to
 * its constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "World")
public class WorldPathFinder {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.World.Settings.NavMeshSettings instance;

    @IgnoreAutoComplete
    public WorldPathFinder(com.evterio.hotelofslendrina.Engines.Engine.World.Settings.NavMeshSettings instance) {
        this.instance = instance;
    }
}
