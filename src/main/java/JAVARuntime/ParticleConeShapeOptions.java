/*
 * Holds the engine emitter's cone shape options for scripts. The engine type is nested in
 * ParticleEmitter, and the final field keeps the wrapper tied to one options object.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Particles")
public class ParticleConeShapeOptions {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions instance;

    @IgnoreAutoComplete
    public ParticleConeShapeOptions(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions instance) {
        this.instance = instance;
    }
}
