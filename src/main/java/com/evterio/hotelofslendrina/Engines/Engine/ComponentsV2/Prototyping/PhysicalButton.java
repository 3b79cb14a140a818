/*
 * A component that slides its game object to an offset position while pressed and eases it back to
 * where it started. The static block registers it under the "Prototyping" menu. Each running,
 * unpaused frame, parallelUpdate saves the start position once and rebuilds the pressed target
 * when the direction changes. It then counts scaled time since a press and releases the button
 * after resetDelay. press() only sets the flag, and the update does all movement.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class PhysicalButton extends Component {
    public static final String SERIALIZED_NAME = "PhysicalButton";
    public static final Class SERIALIZED_CLASS_TYPE = PhysicalButton.class;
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
                return "Prototyping";
            }
        });
    }

    /**
     * Cached runtime wrapper, filled by setRuntime or lazily by toJAVARuntime.
     */
    JAVARuntime.Component run;
    //Fields.
    private Vector3 startPosition;
    @Expose
    private boolean locked = false;
    @Expose
    private Vector3 movementDirection = new Vector3(0f, 0f, 1f);
    @Expose
    private float movementDistance = 1;
    @Expose
    private float resetDelay = 0.5f;
    @Expose
    private float lerpSpeed = 0.5f;

    //Runtime fields.
    private boolean pressed = false;
    private final Vector3 pressedPosition = new Vector3();
    private float activeTime = 0f;
    /**
     * Starts unlike the default direction (0,0,1), so the first running update computes
     * pressedPosition.
     */
    private final Vector3 activeMD = new Vector3(-9999f);

    //Constructors.
    public PhysicalButton() {super(SERIALIZED_NAME);}
    public PhysicalButton(boolean locked, Vector3 movementDirection, float movementDistance, float resetDelay, float lerpSpeed) {
        super(SERIALIZED_NAME);

        //Gameplay fields.
        this.locked = locked;
        // The direction is stored by reference, which is why clone passes a copy.
        this.movementDirection = movementDirection;

        this.movementDistance = movementDistance;
        this.resetDelay = resetDelay;
        this.lerpSpeed = lerpSpeed;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        //If the game is running and not paused.
        if (GameController.isRunningExcludePaused()) {
            //On first update.
            if (startPosition == null) {
                //Save start position.
                startPosition = gameObject.getTransform().getPosition().clone();
            }

            //Compute, if isn't equal then modify pressed position.
            if (!activeMD.equally(movementDirection)) {
                // Target is start offset along the direction by the distance. For example, start
                // (2,0,0), direction (0,0,1) and distance 1 give (2,0,1).
                pressedPosition.set(startPosition);
                pressedPosition.add(movementDirection, movementDistance);
                // activeMD holds a copy, so an in-place edit of movementDirection is still
                // detected next frame.
                activeMD.set(movementDirection);
            }

            //if button is pressed.
            if (pressed) {
                //Count active time.
                activeTime += Time.getScaledDeltaTime();
                //If is reset delay time.
                if (activeTime >= resetDelay) {
                    //Set not pressed.
                    pressed = false;
                    //Reset active time.
                    activeTime = 0;
                }
                //Lerp to go to pressed position.
                gameObject.getTransform().lerpPositionLocal(pressedPosition, lerpSpeed * Time.getScaledDeltaTime());
            } else {
                //Lerp to go to start position.
                gameObject.getTransform().lerpPositionLocal(startPosition, lerpSpeed * Time.getScaledDeltaTime());
                //Reset active time.
                activeTime = 0f;
            }
        }
    }

    @Override
    public Component clone() {
        // Only configuration is copied; pressed state and the saved start position begin fresh in
        // the clone.
        return new PhysicalButton(locked, Vector3.clone(movementDirection), movementDistance, resetDelay, lerpSpeed);
    }

    @Override
    public Type getType() {
        return Type.PhysicalButton;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The wrapper is built on the first call and reused afterwards.
        if (run == null) return run = new JAVARuntime.PhysicalButton(this);
        else return run;
    }

    /**
     * Pressing while already pressed does not restart activeTime, so the release time is not
     * extended.
     */
    public void press() {
        //If isn't locked.
        if (!locked) pressed = true;
    }

    public boolean isLocked() {return locked;}
    public void setLocked(boolean isLocked) {locked = isLocked;}

    public boolean isPressed() {return pressed;}

    public Vector3 getMovementDirection() {return movementDirection;}
    public void setMovementDirection(Vector3 movementDirection) {
        // The direction is compared with and copied from every running frame, so null is rejected
        // here.
        if (movementDirection == null) throw new NullPointerException("Movement direction can't be null");
        this.movementDirection = movementDirection;
    }
}
