package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

@SuppressWarnings("unused")
@ClassCategory(cat = "SoundEffects")
public class EqualizerEffect extends AudioEffect {

    @IgnoreAutoComplete
    public Equalizer effect;

    @IgnoreAutoComplete
    public EqualizerEffect(Equalizer effect) {
        // The given Equalizer reaches the base and is also kept in effect, like the
        // no-arg path, which hands the engine object to the base.
        super(effect);
        this.effect = effect;
    }

    public EqualizerEffect() {
        super(new com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer());
        // The cast relies on the base storing the passed object in instance.
        effect = (Equalizer) instance;
    }

    @MethodArgs(args = {"index"})
    public float getBandGain(int index) {
        // Both accessors request the engine thread before touching bands.
        Thread.requestEngineThread();
        return effect.bands[index];
    }

    @MethodArgs(args = {"index", "value"})
    public void setBandGain(int index, float value) {
        Thread.requestEngineThread();
        // Mathf.clamp bounds the gain with 0 and 1. Index is not checked, so an out-of-range index
        // throws ArrayIndexOutOfBoundsException.
        effect.bands[index] = Mathf.clamp(0, value, 1);
    }
}
