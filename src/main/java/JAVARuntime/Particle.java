/*
 * Holds an engine particle for scripts in a final field, so each wrapper stays bound to the one
 * engine particle it was built with.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Particles")
public class Particle {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.Particle instance;

    @IgnoreAutoComplete
    public Particle(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.Particle instance) {
        this.instance = instance;
    }
}
