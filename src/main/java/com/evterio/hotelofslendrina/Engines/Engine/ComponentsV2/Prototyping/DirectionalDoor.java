/*
 * Slides its game object between a start position and an opened position while the game runs
 * unpaused. On the first running update it records the object's current position as the start and
 * takes startOpen as the initial state. It then recomputes the opened position whenever
 * movementDirection differs from the last direction it used. Each update eases the transform
 * toward whichever target matches the open flag, and autoClose counts time spent open to clear
 * that flag after closeDelay. open, close, lock and the setters only change the state that the
 * next update reads.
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

public class DirectionalDoor extends Component {
    public static final String SERIALIZED_NAME = "DirectionalDoor";
    public static final Class SERIALIZED_CLASS_TYPE = DirectionalDoor.class;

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

    JAVARuntime.Component run;

    /**
     * locked blocks only open(). startOpen is read just once, on the first running update.
     */
    @Expose
    private boolean locked = false, startOpen = false, autoClose = false;
    @Expose
    private Vector3 movementDirection = new Vector3();
    @Expose
    private float movementDistance = 0, movementSpeed = 0, closeDelay = 0;

    //internals
    private Vector3 startPosition;
    private boolean open = false;
    private final Vector3 openedPosition = new Vector3();
    /**
     * Last direction used to build openedPosition. Starting it at -9999 makes the first comparison
     * fail for an ordinary direction, so openedPosition is built on the first running update.
     */
    private final Vector3 activeMD = new Vector3(-9999);
    /**
     * Seconds accumulated while open. It only advances when autoClose is set, and it is zeroed
     * when it triggers the close.
     */
    private float resetTimer = 0;

    public DirectionalDoor() {
        super(SERIALIZED_NAME);
    }

    public DirectionalDoor(boolean locked, boolean startOpen, boolean autoClose, Vector3 movementDirection, float movementDistance, float movementSpeed, float closeDelay) {
        super(SERIALIZED_NAME);
        this.locked = locked;
        this.startOpen = startOpen;
        this.autoClose = autoClose;
        this.movementDirection = movementDirection;
        this.movementDistance = movementDistance;
        this.movementSpeed = movementSpeed;
        this.closeDelay = closeDelay;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        if (GameController.isRunningExcludePaused()) {
            // startPosition stays null until the first running update, so it serves as the flag
            // that captures the current position and the startOpen state exactly once.
            if (startPosition == null) {
                open = startOpen;
                startPosition = gameObject.getTransform().getPosition().clone();
            }

            //update the openedPosition if the direction is changed
            if (!activeMD.equally(movementDirection)) {
                openedPosition.set(startPosition);
                openedPosition.add(movementDirection, movementDistance);
                activeMD.set(movementDirection);
            }
            if (open) {
                // Each frame moves a fraction, movementSpeed times the frame time, of the way
                // toward the target; a speed of 0 leaves the door where it is.
                gameObject.getTransform().lerpPositionLocal(openedPosition, movementSpeed * Time.getScaledDeltaTime());
                if (autoClose) {
                    resetTimer += Time.getScaledDeltaTime();
                    // Example: closeDelay 2 with 0.016 s frames closes after roughly 125 frames
                    // open. A closeDelay of 0 closes after the first frame open, following one
                    // easing step.
                    if (resetTimer >= closeDelay) {
                        resetTimer = 0;
                        open = false;
                    }
                }
            } else
                gameObject.getTransform().lerpPositionLocal(startPosition, movementSpeed * Time.getScaledDeltaTime());
        }
    }

    @Override
    public Component clone() {
        // Copies settings only; the copy captures its own start position on its first running
        // update.
        return new DirectionalDoor(locked, startOpen, autoClose, Vector3.clone(movementDirection), movementDistance, movementSpeed, closeDelay);
    }

    @Override
    public Type getType() {
        return Type.DirectionalDoor;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        return run == null ? (run = new JAVARuntime.DirectionalDoor(this)) : run;
    }

    /**
     * Respects locked, unlike close and setOpen, which set the flag directly.
     */
    public void open() {
        if (!locked) open = true;
    }

    public void close() {
        open = false;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public Vector3 getMovementDirection() {
        return movementDirection;
    }

    public void setMovementDirection(Vector3 movementDirection) {
        // Rejects null because every running update compares this vector and copies it.
        if (movementDirection == null) throw new NullPointerException("Movement direction can't be null");
        this.movementDirection = movementDirection;
    }

    public float getMovementDistance() {
        return movementDistance;
    }

    public void setMovementDistance(float movementDistance) {
        this.movementDistance = movementDistance;
    }

    public float getMovementSpeed() {
        return movementSpeed;
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public float getCloseDelay() {
        return closeDelay;
    }

    public void setCloseDelay(float closeDelay) {
        this.closeDelay = closeDelay;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isStartOpen() {
        return startOpen;
    }

    public void setStartOpen(boolean startOpen) {
        this.startOpen = startOpen;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Null until the first running update has captured it.
     */
    public Vector3 getStartPosition() {
        return startPosition;
    }

    /**
     * Returns the internal vector, which updates rebuild in place when the direction changes.
     */
    public Vector3 getOpenedPosition() {
        return openedPosition;
    }
}
