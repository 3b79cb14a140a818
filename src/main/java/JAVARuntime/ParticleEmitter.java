/*
 * Wraps the engine's ParticleEmitter component: the constructor passes it to Component and keeps
 * it again in a field of the engine type for direct access.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Particles")
public class ParticleEmitter extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter component;

    @IgnoreAutoComplete
    public ParticleEmitter(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter component) {
        super(component);
        this.component = component;
    }
}
