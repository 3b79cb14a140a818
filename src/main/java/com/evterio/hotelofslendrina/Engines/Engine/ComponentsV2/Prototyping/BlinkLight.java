/*
 * Drives a Light on the same game object through a repeating on/off pattern. While the game runs
 * unpaused, or while playInEditor is set, each parallel update looks up the Light and advances a
 * timer. Every frequency seconds it reads the current pattern character to pick the target
 * intensity and color, then moves step forward or backward with wraparound. Between steps it eases
 * the light's intensity and color toward those targets, so changes fade instead of jumping. The
 * static block registers the component under the Prototyping menu.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.ComponentHandler;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Native.OHString.CharUtils;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class BlinkLight extends Component {
    public static final String SERIALIZED_NAME = "BlinkLight";
    public static final Class SERIALIZED_CLASS_TYPE = BlinkLight.class;

    static {
        // Runs once when the class is initialized, adding an entry that ties SERIALIZED_NAME to
        // this class and lists it under the Prototyping menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }
        });
    }

    /**
     * Runtime wrapper, created on demand by toJAVARuntime or supplied through setRuntime.
     */
    JAVARuntime.Component run;

    /**
     * The blink pattern of the light. <br/>
     * Each character is one step of the loop: '0' is an "off" step, any other character is an "on" step.
     */
    @Expose
    private OHString pattern = new OHString("010011010011010010");

    /**
     * The time between two steps of the pattern
     */
    @Expose
    private float frequency = 0.5f;

    /**
     * The intensity on "0" blinking zone
     */
    @Expose
    private float offIntensity = 0f;
    @Expose
    private ColorINT offColor = new ColorINT(255, 0, 0);

    /**
     * The intensity on "on" blinking zone
     */
    @Expose
    private float onIntensity = 1f;
    @Expose
    private ColorINT onColor = new ColorINT(255, 180, 13);
    @Expose
    private float lerpSpeed = 5f;
    @Expose
    private boolean reverse = false;
    @Expose
    private boolean playInEditor = true;

    /**
     * internal timer for keep every blink running at the same frequency
     */
    private float blinkTimer = 0;
    private final ComponentHandler<Light> light = new ComponentHandler<>();

    /**
     * the step where the loop are currently running
     */
    private int step = 0;
    /**
     * Targets chosen at each pattern step. wantedIntensity starts at 0 and wantedColor at null, so
     * before the first step elapses the intensity eases toward 0 and the color is left alone.
     */
    private float wantedIntensity;
    private ColorINT wantedColor;
    /**
     * One reused color that is eased toward wantedColor and assigned to the light each frame, so
     * the light holds this very instance.
     */
    private final ColorINT activeColor = new ColorINT();

    public BlinkLight() {
        super(SERIALIZED_NAME);
    }

    /**
     * Stores the given pattern and color objects as passed; step and blinkTimer start at 0.
     */
    public BlinkLight(OHString pattern, float frequency, float offIntensity, ColorINT offColor, float onIntensity, ColorINT onColor, float lerpSpeed, boolean reverse, boolean playInEditor) {
        super(SERIALIZED_NAME);
        this.pattern = pattern;
        this.frequency = frequency;
        this.offIntensity = offIntensity;
        this.offColor = offColor;
        this.onIntensity = onIntensity;
        this.onColor = onColor;
        this.lerpSpeed = lerpSpeed;
        this.reverse = reverse;
        this.playInEditor = playInEditor;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        //if the game is running or the "play in editor" variable is true, execute it
        if (GameController.isRunningExcludePaused() || playInEditor) {
            // With no Light on the object nothing advances, not even the timer, so the pattern
            // resumes where it stopped once a Light is present.
            Light light = this.light.search(Component.Type.Light, gameObject);
            if (light != null) {
                blinkTimer += Time.getScaledDeltaTime();
                // Example: with frequency 0.5 and 0.016 s frames the timer reaches 0.512 on the
                // 32nd frame. The reset to 0 drops the 0.012 overshoot, so steps run slightly
                // slower than frequency.
                if (blinkTimer >= frequency) {
                    // True when the current character is '0', which selects the off values; any
                    // other character selects the on values.
                    boolean blink = CharUtils.charactersEqualIgnoringCase(pattern.get(step), '0');
                    wantedIntensity = blink ? offIntensity : onIntensity;
                    wantedColor = blink ? offColor : onColor;
                    //get the next step on the pattern string
                    if (!reverse) {
                        step++;
                        if (step >= pattern.length()) step = 0;
                    } else {
                        // Wraps to the far end: with the default 18-character pattern, stepping
                        // back from 0 lands on 17.
                        step--;
                        if (step < 0) step = pattern.length() - 1;
                    }
                    blinkTimer = 0;
                }
                // With the default lerpSpeed 5 and a 0.016 s frame the factor is 0.08, so each
                // frame closes about 8% of the remaining gap.
                light.intensity = Mathf.lerp(light.intensity, wantedIntensity, lerpSpeed * Time.getScaledDeltaTime());
                // Skipped until the first step has picked a color.
                if (wantedColor != null) {
                    activeColor.lerpLocal(wantedColor, lerpSpeed * Time.getScaledDeltaTime());
                    light.color = activeColor;
                }
            }
        }
    }

    @Override
    public Component clone() {
        // Copies only the settings, so the copy starts with a fresh timer at step 0. A null color
        // is replaced by a new ColorINT.
        return new BlinkLight(OHString.clone(pattern), frequency, offIntensity, offColor != null ? offColor.clone() : new ColorINT(), onIntensity, onColor != null ? onColor.clone() : new ColorINT(), lerpSpeed, reverse, playInEditor);
    }

    @Override
    public Type getType() {
        return Type.BlinkLight;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Creates the wrapper on the first call and returns that same one afterwards, until
        // setRuntime replaces it.
        return run == null ? (run = new JAVARuntime.BlinkLight(this)) : run;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public OHString getPattern() {
        return pattern;
    }

    public String getPatternString() {
        return OHString.toString(pattern);
    }

    /**
     * Resets step to 0 so the new pattern starts at its first character and an old index cannot
     * point past its end.
     */
    public void setPattern(OHString pattern) {
        this.pattern = pattern;
        this.step = 0;
    }

    /**
     * Same as the OHString overload, after wrapping the string.
     */
    public void setPattern(String pattern) {
        this.pattern = new OHString(pattern);
        this.step = 0;
    }

    public float getOffIntensity() {
        return offIntensity;
    }

    public void setOffIntensity(float offIntensity) {
        this.offIntensity = offIntensity;
    }

    public float getOnIntensity() {
        return onIntensity;
    }

    public void setOnIntensity(float onIntensity) {
        this.onIntensity = onIntensity;
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }

    public boolean isReverse() {
        return reverse;
    }

    /**
     * Only flips the direction; the walk continues from the current step.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
