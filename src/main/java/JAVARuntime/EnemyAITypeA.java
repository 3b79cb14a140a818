/*
 * Script-side face of the engine's EnemyAITypeA component; the typed component field holds the
 * same object that Component keeps as its engine component.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "AI")
public class EnemyAITypeA extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA component;

    @IgnoreAutoComplete
    public EnemyAITypeA(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA component) {
        super(component);
        this.component = component;
    }
}
