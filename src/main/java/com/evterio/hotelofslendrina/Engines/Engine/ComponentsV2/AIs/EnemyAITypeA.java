/*
 * Moves an enemy object either by chasing a target its field of view reports or by wandering among
 * the children of a "points" object. Each parallelUpdate resolves the path finder and character
 * body, picks a target and calls applyMove, which sets the speed and the Idle/Walking state. An
 * attack is decided in parallelUpdate but only raised as the scheduleAttack flag; update performs
 * the call and clears the flag. In Transform mode, update also snaps the object onto the ground
 * under it with a downward ray. The @Expose settings are copied by clone and, except
 * attackFunction, exposed to scripts through the JRT getters and setters.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.ComponentHandler;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.ObjectReference;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PathFinder.PathFinder;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Laser;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;

public class EnemyAITypeA extends Component {

    public static final String SERIALIZED_NAME = "EnemyAITypeA";
    public static final Class SERIALIZED_CLASS_TYPE = EnemyAITypeA.class;


    static {
        // Runs once when the class loads and registers the serialized name and class with the
        // component dictionary, listing the component under the "AI Bots" menu.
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
                return "AI Bots";
            }
        });
    }

    public enum MovementMode {
        Transform, RigidBody, CharacterBody;
    }

    public enum State {
        Idle, Walking, Attacking;
    }




    @Expose
    private MovementMode movementMode = MovementMode.Transform;
    @Expose
    private float walkSpeed = 2.0f;
    @Expose
    private float runSpeed = 4.0f;
    @Expose
    private float swapTargetDistance = 2;
    @Expose
    private float swapTargetDelay = 1;
    @Expose
    private ObjectReference pointsReference = new ObjectReference();
    @Expose
    private TagEnemyFieldOfView fieldOfView = new TagEnemyFieldOfView();

    @Expose
    private boolean stickBottom = true;
    @Expose
    private float rayDistance = 5;
    @Expose
    private float stickBottomOffset = 0.5f;
    @Expose
    private float rayOffset = 0.5f;
    @Expose
    private float releaseTargetDistance = 15;
    @Expose
    private float startAttackDistance = 1;
    @Expose
    private float attackDelay = 1;
    @Expose
    private AIFunctionCall attackFunction = new AIFunctionCall("applyDamage", 10.0f);

    private State state = State.Idle;
    private Characterbody characterbody;
    private final ComponentHandler<PathFinder> pathfinderHandler = new ComponentHandler<>();
    private PathFinder pathFinder;
    /**
     * Index into the children of the points object; parallelUpdate clamps it each frame, so
     * shrinking the child list never indexes past the end.
     */
    private int wantedPoint = 0;
    /**
     * Starts at 0, so the first arrival at a point already goes negative after one frame and picks
     * the next point at once; later arrivals wait swapTargetDelay.
     */
    private float changePointTimer;
    private final Laser laser = new Laser();
    private final Ray ray = new Ray();
    private boolean observerSetted = false;
    private GameObject fovTarget = null;
    /**
     * Counts down only while the target is in attack range; starting at 0 means the first attack
     * fires on the first in-range frame.
     */
    private float attackTimer = 0;
    /**
     * Set in parallelUpdate and consumed in update, so the attack function runs from update rather
     * than from the parallel pass.
     */
    private boolean scheduleAttack = false;

    public EnemyAITypeA() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditorMode) {
        super.parallelUpdate(gameObject, isEditorMode);

        // Drops a target that has become garbage before anything below reads it.
        if (ObjectUtils.isGarbage(fovTarget))
            fovTarget = null;

        fieldOfView.parallelUpdate(gameObject);

        if (!observerSetted) {
            // The observer records whichever object enters view as the chase target; leaving view
            // changes nothing, so the target is kept until the release distance or an inactive
            // field of view clears it.
            fieldOfView.setObserver(new TagEnemyFieldOfView.Observer() {
                @Override
                public void onObjectEnterView(GameObject gameObject) {
                    fovTarget = gameObject;
                }

                @Override
                public void onObjectExitView(GameObject gameObject) {

                }
            });
        }


        // Looked up again each frame, so removing or adding a PathFinder on the object takes
        // effect on the next update.
        pathFinder = pathfinderHandler.search(Type.PathFinder, gameObject);


        characterbody = null;
        switch (movementMode) {
            case CharacterBody -> {
                if (characterbody != null) {

                    if (gameObject.getObjectPhysics().getActivePhysicsController() != characterbody)
                        characterbody = null;
                }


                if (characterbody == null) {
                    // The body is used only when the object's active physics controller is a
                    // Characterbody; any other controller leaves it null, and applyMove then sets
                    // no speed.
                    if (gameObject.getObjectPhysics().getActivePhysicsController() != null && gameObject.getObjectPhysics().getActivePhysicsController() instanceof Characterbody) {
                        characterbody = (Characterbody) gameObject.getObjectPhysics().getActivePhysicsController();
                    } else
                        characterbody = null;
                }
            }

            case Transform -> {
                characterbody = null;
            }
        }

        // Without a points object nothing moves, not even toward a seen target.
        if (!pointsReference.hasObject()) {
            return;
        }

        GameObject points = pointsReference.getObject();

        //if the game is running
        if (GameController.isRunningExcludePaused()) {

            if (!fieldOfView.isActive())
                fovTarget = null;

            if (fovTarget != null) {
                if (pathFinder != null) {
                    pathFinder.setTarget(fovTarget);


                    // The result is compared with squared thresholds, e.g. releaseTargetDistance
                    // 15 gives 225 and startAttackDistance 1 gives 1, so no square root is needed.
                    float dis = fovTarget.transform.globalSqrtDistanceIgnoreY(gameObject);

                    if (dis >= releaseTargetDistance * releaseTargetDistance) {
                        fovTarget = null;
                    } else {
                        if (dis <= startAttackDistance * startAttackDistance) {
                            // Stops the object without touching the state, which is set to
                            // Attacking just below.
                            applyMove(0, false);

                            attackTimer -= Time.getScaledDeltaTime();

                            state = State.Attacking;

                            // Example with attackDelay 1 and a frame of 0.016 s: after an attack
                            // the timer is 1, and it reaches below zero after about 63 in-range
                            // frames, scheduling the next attack.
                            if (attackTimer < 0) {
                                scheduleAttack = true;
                                attackTimer = attackDelay;
                            }
                        } else {
                            // Walks only while the path finder reports a path; otherwise it stands
                            // still and shows Idle even though a target is held.
                            if (pathFinder.hasPath()) {
                                applyMove(walkSpeed);
                            } else {
                                applyMove(0);
                            }
                        }
                    }
                }
            } else { //point logic
                if (points.childrenCount() > 0) {

                    //validate the current point
                    if (points.childrenCount() <= wantedPoint)
                        wantedPoint = points.childrenCount() - 1;


                    GameObject child = points.childAt(wantedPoint);

                    if (pathFinder != null) {
                        pathFinder.setTarget(child);


                        if (pathFinder.hasPath()) {
                            float d = pathFinder.getTargetPathSqrtDistance();

                            // Counts as arrived when the path distance is within
                            // swapTargetDistance, compared squared, e.g. 2 gives 4.
                            if (d <= swapTargetDistance * swapTargetDistance) {
                                // With a single point there is no other index to pick, so the
                                // object just waits at it and the redraw loop below is never
                                // reached.
                                if (points.childrenCount() != 1) {
                                    changePointTimer -= Time.getScaledDeltaTime();

                                    if (changePointTimer < 0) {
                                        int oldPoint = wantedPoint;

                                        // Redraws until the index differs from the current point,
                                        // so the object always moves on to another child.
                                        while (wantedPoint == oldPoint) {
                                            wantedPoint = RandomF.intRange(0, points.childrenCount());
                                        }

                                        changePointTimer = swapTargetDelay;
                                    }
                                }

                                // Stands still at the point while the swap timer runs down.
                                applyMove(0);
                            } else {
                                applyMove(walkSpeed);
                            }
                        } else {
                            applyMove(0);
                        }
                    } else {
                        applyMove(0);
                    }
                } else {
                    applyMove(0);
                }
            }
        }
    }

    @Override
    public void update(GameObject gameObject, boolean isEditorMode) {
        super.update(gameObject, isEditorMode);

        if (GameController.isRunningExcludePaused()) {
            // The flag is cleared even when the target vanished in between, so a stale attack is
            // never carried into a later frame.
            if(scheduleAttack) {
               if(fovTarget != null)
                   attackFunction.call(fovTarget);

                scheduleAttack = false;
            }


            if (movementMode == MovementMode.Transform) {
                if (stickBottom) {

                    gameObject.transform.getGlobalPosition(ray.getOrigin());
                    // Raises the ray origin by rayOffset so the trace starts above the object's
                    // base and can hit the floor it stands on.
                    ray.getOrigin().setY(ray.getOrigin().getY() + rayOffset);
                    gameObject.transform.down(ray.getDirection());
                    ray.setDistance(rayDistance);

                    //stick to ground
                    LaserHit hit = laser.traceColliders(ray, false);

                    if (hit != null) {
                        // Example: at y 3 with rayOffset 0.5 the ray starts at 3.5; a hit at 2.9
                        // with stickBottomOffset 0.5 puts the object at 3.4.
                        gameObject.transform.setPositionY(hit.point.getY() + stickBottomOffset);
                    }
                }
            }
        }
    }

    /**
     * Shorthand that also sets the state: zero speed means Idle, anything else Walking.
     */
    private void applyMove(float value) {
        applyMove(value, true);
    }

    /**
     * Applies one frame of movement at the given speed; modifyState false leaves the state alone
     * so the caller can set it.
     */
    private void applyMove(float value, boolean modifyState) {

        if (modifyState) {
            if (value == 0) {
                state = State.Idle;
            } else {
                state = State.Walking;
            }
        }

        //apply movement
        switch (movementMode) {
            case Transform -> {
                // Scales by the frame time, so walkSpeed 2 at 0.016 s moves 0.032 units along z in
                // that frame.
                gameObject.transform.translate(0, 0, Time.getScaledDeltaTime() * value);
            }
            case CharacterBody -> {
                if (characterbody != null) {
                    // The character body takes a speed rather than a distance, so no delta time is
                    // applied here.
                    characterbody.setForwardSpeed(value);
                }
            }
        }
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component clone() {
        EnemyAITypeA c = new EnemyAITypeA();
        c.walkSpeed = walkSpeed;
        c.runSpeed = runSpeed;
        c.pointsReference = pointsReference.clone();
        c.movementMode = movementMode;
        c.swapTargetDistance = swapTargetDistance;
        c.swapTargetDelay = swapTargetDelay;
        c.wantedPoint = wantedPoint;
        c.fieldOfView = fieldOfView.clone();
        c.stickBottom = stickBottom;
        c.rayDistance = rayDistance;
        c.stickBottomOffset = stickBottomOffset;
        c.rayOffset = rayOffset;
        c.releaseTargetDistance = releaseTargetDistance;
        c.startAttackDistance = startAttackDistance;
        c.attackDelay = attackDelay;
        c.attackFunction = attackFunction;
        return c;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the field of view together with the component.
        fieldOfView.destroy();
    }

    @Override
    public Component.Type getType() {
        return Component.Type.EnemyAITypeA;
    }

    /**
     * Script-side wrapper for this component; created on first request or supplied through
     * setRuntime.
     */
    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Creates the wrapper lazily and caches it, so each call returns the same wrapper object.
        if (run == null)
            return run = new JAVARuntime.EnemyAITypeA(this);

        return run;
    }

    //jrt wrappers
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
    public float getSwapTargetDistance() {
        return swapTargetDistance;
    }

    @JRTExternalMethod
    public void setSwapTargetDistance(float swapTargetDistance) {
        this.swapTargetDistance = swapTargetDistance;
    }

    @JRTExternalMethod
    public MovementMode getMovementMode() {
        return movementMode;
    }

    @JRTExternalMethod
    public void setMovementMode(MovementMode movementMode) {
        this.movementMode = movementMode;
    }

    @JRTExternalMethod
    public GameObject getPoints() {
        // Returns null when no points object is set, rather than reading an empty reference.
        if (pointsReference.hasObject())
            return pointsReference.getObject();

        return null;
    }

    @JRTExternalMethod
    public void setPoints(GameObject gameObject) {
        pointsReference.set(gameObject);
    }

    @JRTExternalMethod
    public TagEnemyFieldOfView getFieldOfView() {
        return fieldOfView;
    }

    @JRTExternalMethod
    public boolean isStickBottom() {
        return stickBottom;
    }

    @JRTExternalMethod
    public void setStickBottom(boolean stickBottom) {
        this.stickBottom = stickBottom;
    }

    @JRTExternalMethod
    public float getRayDistance() {
        return rayDistance;
    }

    @JRTExternalMethod
    public void setRayDistance(float rayDistance) {
        this.rayDistance = rayDistance;
    }

    @JRTExternalMethod
    public float getStickBottomOffset() {
        return stickBottomOffset;
    }

    @JRTExternalMethod
    public void setStickBottomOffset(float stickBottomOffset) {
        this.stickBottomOffset = stickBottomOffset;
    }

    @JRTExternalMethod
    public float getRayOffset() {
        return rayOffset;
    }

    @JRTExternalMethod
    public void setRayOffset(float rayOffset) {
        this.rayOffset = rayOffset;
    }

    @JRTExternalMethod
    public float getStartAttackDistance() {
        return startAttackDistance;
    }

    @JRTExternalMethod
    public void setStartAttackDistance(float startAttackDistance) {
        this.startAttackDistance = startAttackDistance;
    }

    @JRTExternalMethod
    public float getAttackDelay() {
        return attackDelay;
    }

    @JRTExternalMethod
    public void setAttackDelay(float attackDelay) {
        this.attackDelay = attackDelay;
    }

    @JRTExternalMethod
    public float getSwapTargetDelay() {
        return swapTargetDelay;
    }

    @JRTExternalMethod
    public void setSwapTargetDelay(float swapTargetDelay) {
        this.swapTargetDelay = swapTargetDelay;
    }

    @JRTExternalMethod
    public State getState() {
        return state;
    }


}
