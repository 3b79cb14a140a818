/*
 * Script-side wrapper holding, for its whole life, the engine TagEnemyFieldOfView passed to its
 * constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "AI")
public class TagEnemyFieldOfView {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView instance;

    @IgnoreAutoComplete
    public TagEnemyFieldOfView(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView instance) {
        this.instance = instance;
    }
}
