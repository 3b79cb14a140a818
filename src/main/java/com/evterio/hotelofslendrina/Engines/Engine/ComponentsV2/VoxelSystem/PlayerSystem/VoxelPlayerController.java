/*
 * Moves and turns a game object each frame from named input bindings: a joystick axis translates
 * it on x and z at walk or run speed, a run key picks the speed, and a slide axis turns it around
 * y. parallelUpdate reads each input through getJoystick, getRun and getHorizontalSlide. Each of
 * these caches the resolved Axis or Key and looks it up again from Input when the cache is empty
 * or its name no longer matches. Speeds, sensitivity and binding names are the shared state,
 * exposed to scripts through the JRTExternalMethod accessors.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Axis;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Key;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.NaNFixer;

public class VoxelPlayerController extends Component {
    public static final String SERIALIZED_NAME = "VoxelPlayerController";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelPlayerController.class;
    private Axis horizontalSlideAxis;
    private Key runK;
    /**
     * Distance per second, since parallelUpdate multiplies it by the scaled frame delta.
     */
    @Expose
    private float walkSpeed = 2;

    @Expose
    private float runSpeed = 4;

    @Expose
    private String joystickName = "joystick";

    @Expose
    private String runButton = "run";

    /**
     * Multiplier applied to the slide axis x value and the scaled frame delta to get the turn for
     * one frame.
     */
    @Expose
    private float horizontalSlideSens = 5;

    @Expose
    private String horizontalSlideName = "slide";

    /**
     * Runtime wrapper, created lazily by toJAVARuntime or supplied through setRuntime.
     */
    JAVARuntime.Component run;

    static {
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
                return "Voxel";
            }
        });
    }

    private Axis joystickAxis;

    public VoxelPlayerController() {
        super(SERIALIZED_NAME);
    }

    public VoxelPlayerController(float horizontalSlideSens) {
        super(SERIALIZED_NAME);
        this.horizontalSlideSens = horizontalSlideSens;
    }

    /**
     * Sets every configurable value except runButton, which keeps its default "run".
     */
    public VoxelPlayerController(float walkSpeed, float runSpeed, String joystickName, float horizontalSlideSens, String slideName){
        super(SERIALIZED_NAME);
        this.walkSpeed = walkSpeed;
        this.runSpeed = runSpeed;
        this.joystickName = joystickName;
        this.horizontalSlideSens = horizontalSlideSens;
        this.horizontalSlideName = slideName;
        this.joystickAxis = joystickAxis;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean engineEdit ) {
        super.parallelUpdate(gameObject, engineEdit);

        // No movement or rotation is applied while GameController.isRunningExcludePaused() returns
        // false.
        if(GameController.isRunningExcludePaused()) {
            Vector2 joystick = getJoystick();
            if (joystick != null) {
                float speed = walkSpeed;
                // If no key is bound under runButton, getRun returns false and walkSpeed stays in
                // effect.
                if(getRun()){
                    speed = runSpeed;
                }
                // Example: joystick (1, 0.5), walkSpeed 2, delta 0.016 gives x = 1 * -2 * 0.016 =
                // -0.032 and z = 0.5 * 2 * 0.016 = 0.016; the x sign is inverted relative to z.
                gameObject.transform.translate(NaNFixer.fix(joystick.x * -speed * Time.getScaledDeltaTime()), 0, NaNFixer.fix(joystick.y * speed * Time.getScaledDeltaTime()));
            }

            Vector2 horizontalSlide = getHorizontalSlide();
            if(horizontalSlide != null){
                // Example: slide x 0.2, sensitivity 5, delta 0.016 gives a y rotation of 0.2 * -5
                // * 0.016 = -0.016 for this frame.
                gameObject.transform.rotate(0, NaNFixer.fix(horizontalSlide.x * -horizontalSlideSens * Time.getScaledDeltaTime() ), 0);
            }
        }
    }

    private Vector2 getJoystick() {

        // The name check lets a name changed through setJoystickName take effect on the next frame
        // without clearing the cache; if Input has no such axis the cache stays null and the
        // lookup repeats each frame.
        if (joystickAxis == null || !joystickAxis.compareName(joystickName))
            joystickAxis = Input.getAxis(joystickName);

        if (joystickAxis != null)
            return joystickAxis.getValue();
        else return null;
    }

    private Vector2 getHorizontalSlide(){
        if(horizontalSlideAxis == null || !horizontalSlideAxis.compareName(horizontalSlideName))
            horizontalSlideAxis = Input.getAxis(horizontalSlideName);

        if(horizontalSlideAxis != null)
            return horizontalSlideAxis.getValue();

        return null;
    }

    private boolean getRun(){
        // Same caching rule as getJoystick, applied to the run key.
        if(runK == null || !runK.compareName(runButton))
            runK = Input.getKey(runButton);

        if(runK != null)
            return runK.isPressed();

        return false;
    }

    @Override
    public String getTittle() {
        return "VoxelPlayerController";
    }

    @Override
    public Component clone() {
        // Copies only the configured values; the copy's cached axes, key and runtime wrapper start
        // empty and are resolved again on first use.
        VoxelPlayerController c = new VoxelPlayerController();
        c.walkSpeed = walkSpeed;
        c.runSpeed = runSpeed;
        c.joystickName = joystickName;
        c.runButton = runButton;
        c.horizontalSlideName = horizontalSlideName;
        c.horizontalSlideSens = horizontalSlideSens;
        return c;
    }


    @Override
    public Type getType() {
        return Type.VoxelPlayerController;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The wrapper is built once; later calls return the same object until setRuntime replaces
        // it.
        if(run == null)
            run = new JAVARuntime.VoxelPlayerController(this);

        return run;
    }

    @JRTExternalMethod
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @JRTExternalMethod
    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    @JRTExternalMethod
    public float getRunSpeed() {
        return runSpeed;
    }

    @JRTExternalMethod
    public void setRunSpeed(float runSpeed) {
        this.runSpeed = runSpeed;
    }

    @JRTExternalMethod
    public String getJoystickName() {
        return joystickName.toString();
    }

    @JRTExternalMethod
    public void setJoystickName(String joystickName) {
        // Null and empty names are both rejected with NullPointerException, so a name set through
        // this setter is never empty when getJoystick looks it up.
        if(joystickName == null || joystickName.isEmpty())
            throw new NullPointerException("Joystick name can't be null or empty");
        this.joystickName = joystickName;
    }

    /**
     * Overload for the engine's OHString type; same rule, stored as a plain String.
     */
    public void setJoystickName(OHString joystickName){
        if(joystickName == null || joystickName.isEmpty())
            throw new NullPointerException("Joystick name can't be null or empty");
        this.joystickName = joystickName.toString();
    }

    @JRTExternalMethod
    public float getHorizontalSlideSens() {
        return horizontalSlideSens;
    }

    @JRTExternalMethod
    public void setHorizontalSlideSens(float horizontalSlideSens) {
        this.horizontalSlideSens = horizontalSlideSens;
    }

    @JRTExternalMethod
    public String getHorizontalSlideName() {
        return horizontalSlideName.toString();
    }

    @JRTExternalMethod
    public void setHorizontalSlideName(String horizontalSlideName) {
        // Same null-or-empty rule as setJoystickName, so getHorizontalSlide never looks up an
        // empty name set here.
        if(horizontalSlideName == null || horizontalSlideName.isEmpty())
            throw new NullPointerException("horizontalSlideName can't be null or empty");
        this.horizontalSlideName = horizontalSlideName;
    }

    public void setHorizontalSlideName(OHString horizontalSlideName){
        if(horizontalSlideName == null || horizontalSlideName.isEmpty())
            throw new NullPointerException("horizontalSlideName can't be null or empty");
        this.horizontalSlideName = horizontalSlideName.toString();
    }
}
