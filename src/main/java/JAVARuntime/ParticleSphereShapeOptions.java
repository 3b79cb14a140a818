/*
 * Holds the engine emitter's sphere shape options for scripts. The engine type is nested in
 * ParticleEmitter, and the final field keeps the wrapper tied to one options object.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Particles")
public class ParticleSphereShapeOptions {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleSphereShapeOptions instance;

    @IgnoreAutoComplete
    public ParticleSphereShapeOptions(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleSphereShapeOptions instance) {
        this.instance = instance;
    }
}
