/*
 * Pairs a sound effect's name with the engine object behind it, when there is one.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Base of the sound effects: the effect's name and the engine effect behind it.
 */
@ClassCategory(cat = "SoundEffects")
public class AudioEffect {

    @IgnoreAutoComplete
    public final String name;
    @IgnoreAutoComplete
    public final Object instance;

    @IgnoreAutoComplete
    public AudioEffect(String name) {
        this.name = name;
        // A name-only effect has no engine object behind it.
        this.instance = null;
    }

    @IgnoreAutoComplete
    public AudioEffect(Object instance) {
        // The name is the engine object's simple class name, so a null instance throws
        // NullPointerException here.
        this.name = instance.getClass().getSimpleName();
        this.instance = instance;
    }
}
