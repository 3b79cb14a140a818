/*
 * Keeps a physics constraint between the rigid bodies of two game objects while the game runs,
 * anchored at two pivot objects. Object and pivot references are rebuilt from stored unique GUIDs
 * by search(). parallelUpdate refreshes the pivots' positions relative to their master parents and
 * in the world. update compares the live constraint with a snapshot taken when it was added,
 * removes it when bodies, references or pivots change, and re-adds it in the same call. Pivots
 * farther apart than lerpDistance start near their midpoint and are rebuilt each update until the
 * real pivots can be used; subclasses supply the constraint through createConstraint.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PhysicsConstraint;

import static com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PhysicsConstraint.ConstraintUtils.calculateHierarchyForward;
import static com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PhysicsConstraint.ConstraintUtils.calculateHierarchyPosition;
import static com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PhysicsConstraint.ConstraintUtils.convertToHierarchyPosition;

import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.constraintsolver.TypedConstraint;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldUtils;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class BaseConstraint extends Component implements Serializable {
    /**
     * Constant moves the lerping pivots by a fixed amount per unit of scaled time; Exponential
     * also multiplies that step by the current gap, so pivots far apart close faster.
     */
    public enum ConnectMode {
        Constant, Exponential
    }
    /**
     * Resolved references are transient; the exposed GUID next to each one is what gets stored,
     * and search() uses it to find the object again in the loaded world.
     */
    private transient GameObject objectA;
    @Expose
    private OHString objectAGUID;
    private transient GameObject objectB;
    @Expose
    private OHString objectBGUID;
    private transient GameObject pointA;
    @Expose
    private OHString pointAGUID;
    private transient GameObject pointB;
    @Expose
    private OHString pointBGUID;
    /**
     * Lookup attempt counters: search() tries each GUID at most three times, then leaves the
     * reference null until the matching setter resets the counter.
     */
    private transient int searchACount;
    private transient int searchBCount;
    private transient int searchPointACount;
    private transient int searchPointBCount;
    /**
     * World distance between the pivots at or above which the constraint is built with moved
     * pivots near their midpoint; below it, the real pivots are used at once.
     */
    @Expose
    private float lerpDistance = 0.5f;
    /**
     * Scales the per-update pivot step in lerpToPhysics together with the scaled delta time.
     */
    @Expose
    private float lerpSpeed = 1;
    @Expose
    private ConnectMode connectMode = ConnectMode.Exponential;
    /**
     * The constraint currently added to the dynamics world, or null when none is.
     */
    private TypedConstraint constraint;
    /**
     * Snapshot of the pivot positions and forward axes the live constraint was built from;
     * comparePositions checks the current values against it.
     */
    private final Vector3 activePivotAPos = new Vector3();
    private final Vector3 activePivotBPos = new Vector3();
    private final Vector3 activePivotAForward = new Vector3();
    private final Vector3 activePivotBForward = new Vector3();
    private final Vector3 inPhysicsPA = new Vector3();
    private final Vector3 inPhysicsPB = new Vector3();
    /**
     * pAp/pBp are pivot positions relative to each pivot's master parent, pAgp/pBgp are world
     * positions, and pAlp/pBlp are the moved pivots passed to the constraint while lerping.
     */
    private final Vector3 pAp = new Vector3();
    private final Vector3 pBp = new Vector3();
    private final Vector3 pAgp = new Vector3();
    private final Vector3 pBgp = new Vector3();
    private final Vector3 pAlp = new Vector3();
    private final Vector3 pBlp = new Vector3();
    /**
     * comparePositions fills these, and lerpToPhysics reuses them without recomputing, so it
     * depends on update calling comparePositions first.
     */
    private final Vector3 tmpForwardA = new Vector3();
    private final Vector3 tmpForwardB = new Vector3();
    /**
     * midPositionA and midPositionB serve only as scratch direction vectors in lerpToPhysics.
     */
    private final Vector3 midPosition = new Vector3();
    private final Vector3 midPositionA = new Vector3();
    private final Vector3 midPositionB = new Vector3();
    /**
     * isLerping is true while the constraint uses moved pivots; onPhysics is true while a
     * constraint is live; positionsCalculated lets addToPhysics and lerpToPhysics skip recomputing
     * the pivot positions.
     */
    private boolean isLerping = false;
    private boolean onPhysics = false;
    private boolean positionsCalculated = false;
    /**
     * What the live constraint was built from; update compares the current references and Bullet
     * bodies with these by identity and drops the constraint on any difference.
     */
    private transient GameObject activeObjectA;
    private transient GameObject activeObjectB;
    private transient GameObject activePointA;
    private transient GameObject activePointB;
    private RigidBody activeRBA;
    private RigidBody activeRBB;
    public BaseConstraint(String SERIALIZED_NAME) {
        super(SERIALIZED_NAME);
    }
    /**
     * objectA must be non-null, since its GUID is read at once.
     */
    public BaseConstraint(String SERIALIZED_NAME, GameObject objectA) {
        super(SERIALIZED_NAME);
        this.objectA = objectA;
        this.objectAGUID = objectA.getGuid().getUniqueGUID();
    }
    @Override
    public void start(GameObject gameObject, boolean inEditor) {
        super.start(gameObject, inEditor);
        // Tries to resolve the stored GUIDs as soon as the component starts.
        search();
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean inEditor) {
        super.parallelUpdate(gameObject, inEditor);

        // Runs every frame, but the attempt counters keep unresolved GUIDs from being looked up
        // more than three times.
        search();

        if (GameController.isRunning()) {
            // addToPhysics sets onPhysics only when both pivots are present, so the pivots are
            // read here only while a constraint is live. This keeps comparePositions and the lerp
            // working from this frame's values.
            if (onPhysics) {
                calculateHierarchyPosition(pAp, pointA);
                calculateHierarchyPosition(pBp, pointB);

                pointA.transform.getGlobalPosition(pAgp);
                pointB.transform.getGlobalPosition(pBgp);
                positionsCalculated = true;
            }
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean inEditor) {
        super.parallelDisabledUpdate(gameObject, inEditor);
        // Keeps resolving references while the component is disabled, so they are ready when it is
        // enabled again.
        search();
    }

    @Override
    public void update(GameObject gameObject, boolean inEditor) {
        super.update(gameObject, inEditor);
        if (GameController.isRunning()) {
            // Drops the live constraint on any change since it was added: swapped references, both
            // objects static, a missing or non-Rigidbody controller, a different Bullet body, or
            // both bodies with zero inverse mass (infinite mass in Bullet).
            if (onPhysics) {

                if (activeObjectA != this.objectA || activeObjectB != this.objectB || activePointA != this.pointA || activePointB != this.pointB) {
                    removeFromPhysics();
                } else
                if (this.objectA.transform.getState() == Transform.State.STATIC && this.objectB.transform.getState() == Transform.State.STATIC) {
                    removeFromPhysics();
                } else if (this.objectA.getObjectPhysics().getActivePhysicsController() == null || !(this.objectA.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody)) {
                    removeFromPhysics();
                } else {
                    Rigidbody rbA = (Rigidbody) this.objectA.getObjectPhysics().getActivePhysicsController();
                    if (rbA == null || rbA.getBulletRigibody() == null) {
                        removeFromPhysics();
                    } else if (activeRBA != rbA.getBulletRigibody()) {
                        removeFromPhysics();
                    } else if (this.objectB.getObjectPhysics().getActivePhysicsController() == null || !(this.objectB.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody)) {
                        removeFromPhysics();
                    } else {
                        Rigidbody rbB = (Rigidbody) this.objectB.getObjectPhysics().getActivePhysicsController();
                        if (rbB == null || rbB.getBulletRigibody() == null) {
                            removeFromPhysics();
                        } else if (activeRBB != rbB.getBulletRigibody()) {
                            removeFromPhysics();
                        }else if (rbA.getBulletRigibody().getInvMass() == 0 && rbB.getBulletRigibody().getInvMass() == 0) {
                            removeFromPhysics();
                        }
                    }
                }
            }

            if (onPhysics) {
                // A pivot that moved relative to its master parent, or a forward axis that turned,
                // by more than the 0.1 tolerance forces a rebuild.
                if (!comparePositions()) {
                    removeFromPhysics();
                }
                // onPhysics is tested again because comparePositions may have just removed the
                // constraint.
                if (onPhysics && isLerping) {
                    lerpToPhysics();
                }
            }

            // Runs after any removal above, so a dropped constraint is rebuilt in the same update
            // once the conditions hold again.
            if (!onPhysics) {
                addToPhysics();
            }
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean inEditor) {
        super.disabledUpdate(gameObject, inEditor);

        // A disabled component leaves no constraint in the dynamics world.
        if (onPhysics) {
            removeFromPhysics();
        }
    }

    private void search() {
        // A counter advances only when a non-empty GUID exists, so an empty GUID uses up no
        // attempts. A lookup that returns null still counts: after three misses objectA stays
        // null.
        if (objectA == null && searchACount < 3) {
            if (this.objectAGUID != null && !this.objectAGUID.isEmpty()) {
                objectA = WorldUtils.findObjectWithUniqueGUID(this.objectAGUID, WorldController.loadedWorld);
                searchACount++;
            }
        }
        if (objectB == null && searchBCount < 3) {
            if (this.objectBGUID != null && !this.objectBGUID.isEmpty()) {
                objectB = WorldUtils.findObjectWithUniqueGUID(this.objectBGUID, WorldController.loadedWorld);
                searchBCount++;
            }
        }

        if (pointA == null && searchPointACount < 3) {
            if (this.pointAGUID != null && !this.pointAGUID.isEmpty()) {
                pointA = WorldUtils.findObjectWithUniqueGUID(this.pointAGUID, WorldController.loadedWorld);
                searchPointACount++;
            }
        }
        if (pointB == null && searchPointBCount < 3) {
            if (this.pointBGUID != null && !this.pointBGUID.isEmpty()) {
                pointB = WorldUtils.findObjectWithUniqueGUID(this.pointBGUID, WorldController.loadedWorld);
                searchPointBCount++;
            }
        }
    }

    /**
     * Clearing object A also clears pointA. Resetting the counter gives search() three fresh
     * attempts when the new GUID has to be resolved again.
     */
    public void setObjectA(GameObject object) {
        this.objectA = object;

        if (object != null) {
            objectAGUID = object.getGuid().getUniqueGUID();
        } else {
            objectAGUID = null;
            setPointA(null);
        }
        searchACount = 0;
    }

    /**
     * Storing the GUID lets the pivot be found again after loading; null clears it.
     */
    public void setPointA(GameObject pointA) {
        this.pointA = pointA;

        if (pointA != null) {
            pointAGUID = pointA.getGuid().getUniqueGUID();
        } else {
            pointAGUID = null;
        }
        searchPointACount = 0;
    }

    /**
     * Mirrors setObjectA for side B, clearing pointB along with the object.
     */
    public void setObjectB(GameObject object) {
        this.objectB = object;

        if (object != null) {
            objectBGUID = object.getGuid().getUniqueGUID();
        } else {
            objectBGUID = null;
            setPointB(null);
        }
        searchBCount = 0;
    }

    /**
     * Mirrors setPointA for side B.
     */
    public void setPointB(GameObject pointB) {
        this.pointB = pointB;

        if (pointB != null) {
            pointBGUID = pointB.getGuid().getUniqueGUID();
        } else {
            pointBGUID = null;
        }
        searchPointBCount = 0;
    }

    /**
     * With no live constraint this only clears onPhysics, so it can be called repeatedly.
     */
    private void removeFromPhysics() {
        if (constraint != null) {
            Engine.physicsEngine.dynamicsWorld.removeConstraint(constraint);
            constraint = null;
        }
        onPhysics = false;
    }

    /**
     * Adds a constraint only when both pivots are set, both objects have Rigidbody controllers
     * with Bullet bodies, both bodies have non-zero inverse mass and at least one object is not
     * static. Otherwise onPhysics stays false and the next update tries again.
     */
    private void addToPhysics() {
        if (!onPhysics && pointA != null && pointB != null) {
            if (!positionsCalculated) {
                calculateHierarchyPosition(pAp, pointA);
                calculateHierarchyPosition(pBp, pointB);

                pointA.transform.getGlobalPosition(pAgp);
                pointB.transform.getGlobalPosition(pBgp);

                positionsCalculated = true;
            }

            if (objectA != null) {
                if (objectA.getObjectPhysics().getActivePhysicsController() != null && objectA.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
                    Rigidbody rbA = (Rigidbody) objectA.getObjectPhysics().getActivePhysicsController();

                    if (rbA != null && rbA.getBulletRigibody() != null) {
                        if (objectB != null) {
                            if (objectB.getObjectPhysics().getActivePhysicsController() != null && objectB.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
                                Rigidbody rbB = (Rigidbody) objectB.getObjectPhysics().getActivePhysicsController();

                                if (rbB != null && rbB.getBulletRigibody() != null) {
                                    if (rbA.getBulletRigibody().getInvMass() != 0 && rbB.getBulletRigibody().getInvMass() != 0) {
                                        if (objectA.transform.getState() != Transform.State.STATIC || objectB.transform.getState() != Transform.State.STATIC) {
                                            Vector3 aA = tmpForwardA;
                                            calculateHierarchyForward(aA, pointA);

                                            Vector3 aB = tmpForwardB;
                                            calculateHierarchyForward(aB, pointB);

                                            // Compared with lerpDistance squared; with the default
                                            // 0.5 the threshold is 0.25.
                                            float dis = pAgp.sqrtDistance(pBgp);
                                            if (dis >= lerpDistance * lerpDistance) {
                                                isLerping = true;

                                                // Midpoint of the two world pivots, converted into
                                                // each pivot's master-parent space, so both pivots
                                                // begin at one shared world point instead of at
                                                // their separate real positions.
                                                midPosition.set(pAgp);
                                                midPosition.addLocal(pBgp);
                                                midPosition.divLocal(2f);
                                                convertToHierarchyPosition(midPosition, pointA, pAlp);
                                                convertToHierarchyPosition(midPosition, pointB, pBlp);
                                                this.constraint = internalCreateConstraint(rbA, rbB, pAlp, pBlp, aA, aB);

                                                Engine.physicsEngine.dynamicsWorld.addConstraint(constraint, true);
                                            } else {
                                                isLerping = false;

                                                // Pivots already close: the constraint uses their
                                                // real hierarchy positions and no lerp follows.
                                                this.constraint = internalCreateConstraint(rbA, rbB, pAp, pBp, aA, aB);
                                                Engine.physicsEngine.dynamicsWorld.addConstraint(constraint, true);
                                            }

                                            onPhysics = true;

                                            //Usado para o cache
                                            activeObjectA = objectA;
                                            activeObjectB = objectB;
                                            activePointA = pointA;
                                            activePointB = pointB;
                                            // Snapshot read by comparePositions and by the
                                            // identity checks in update.
                                            this.activePivotAPos.set(pAp);
                                            this.activePivotBPos.set(pBp);
                                            activePivotAForward.set(aA);
                                            activePivotBForward.set(aB);
                                            activeRBA = rbA.getBulletRigibody();
                                            activeRBB = rbB.getBulletRigibody();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the constraint each update while lerping. Both pivots move from the midpoint toward
     * their real points until the points are within lerpDistance. The constraint is then built on
     * the real pivots. It depends on objectA, objectB and both pivots being non-null.
     */
    private void lerpToPhysics() {
        if (constraint != null) {
            Engine.physicsEngine.dynamicsWorld.removeConstraint(constraint);
            constraint = null;
        }

        if (!positionsCalculated) {
            calculateHierarchyPosition(pAp, pointA);
            calculateHierarchyPosition(pBp, pointB);

            pointA.transform.getGlobalPosition(pAgp);
            pointB.transform.getGlobalPosition(pBgp);

            positionsCalculated = true;
        }

        if (objectA.getObjectPhysics().getActivePhysicsController() != null && objectA.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
            Rigidbody rbA = (Rigidbody) objectA.getObjectPhysics().getActivePhysicsController();

            if (rbA != null && rbA.getBulletRigibody() != null) {
                if (objectB.getObjectPhysics().getActivePhysicsController() != null && objectB.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
                    Rigidbody rbB = (Rigidbody) objectB.getObjectPhysics().getActivePhysicsController();

                    if (rbB != null && rbB.getBulletRigibody() != null) {
                        //Calcula
                        Vector3 aA = tmpForwardA;
                        Vector3 aB = tmpForwardB;

                        // World positions are read again here, since the bodies have moved since
                        // the last build.
                        pointA.transform.getGlobalPosition(pAgp);
                        pointB.transform.getGlobalPosition(pBgp);

                        // Plain distance compared with lerpDistance, unlike the squared comparison
                        // in addToPhysics.
                        float dis = pAgp.distance(pBgp);
                        if (dis >= lerpDistance) {
                            isLerping = true;

                            midPosition.set(pAgp);
                            midPosition.addLocal(pBgp);
                            midPosition.divLocal(2f);

                            // Step per update: lerpSpeed 1 and scaled delta 0.02 give 0.01; in
                            // Exponential mode a gap of 3 makes it 0.03.
                            float desl = lerpSpeed * Time.getScaledDeltaTime() * 0.5f;
                            if (connectMode == BaseConstraint.ConnectMode.Exponential) {
                                desl *= dis;
                            }

                            // dir runs from pivot A's world point to the midpoint. If the midpoint
                            // is within one step, the pivot is the point itself. Otherwise dir is
                            // flipped to point toward A and the pivot sits one step from the
                            // midpoint: with a gap of 3 and a step of 0.03, it is 0.03 from the
                            // midpoint toward A.
                            Vector3 dir = midPositionA;
                            dir.set(midPosition);
                            dir.subLocal(pAgp);

                            if (dir.sqrtLength() <= desl * desl) {
                                pAlp.set(pAgp);
                            } else {
                                dir.normalizeLocal();
                                dir.invertLocal();

                                pAlp.set(midPosition);
                                pAlp.addLocal(dir, desl);
                            }

                            // Same step for pivot B, toward its own world point.
                            Vector3 dir1 = midPositionB;
                            dir1.set(midPosition);
                            dir1.subLocal(pBgp);

                            if (dir1.sqrtLength() <= desl * desl) {
                                pBlp.set(pBgp);
                            } else {
                                dir1.normalizeLocal();
                                dir1.invertLocal();

                                pBlp.set(midPosition);
                                pBlp.addLocal(dir1, desl);
                            }

                            // Converts the moved world pivots into master-parent space, written
                            // back into pAlp and pBlp.
                            convertToHierarchyPosition(pAlp, pointA, pAlp);
                            convertToHierarchyPosition(pBlp, pointB, pBlp);

                            System.out.println("Lerp to physics " + pAlp.toString(2) + " and " + pBlp.toString(2) + " WORLD " + pAgp.toString(3) + "vs " + pBgp.toString(3));

                            constraint = internalCreateConstraint(rbA, rbB, pAlp, pBlp, aA, aB);
                            Engine.physicsEngine.dynamicsWorld.addConstraint(constraint, true);
                        } else {
                            // Points are within lerpDistance: the real pivots are used and
                            // isLerping stops further rebuilds.
                            isLerping = false;

                            System.out.println("Lerp FINISH to physics " + pAp.toString(2) + " and " + pBp.toString(2) + " WORLD " + pAgp.toString(3) + "vs " + pBgp.toString(3));

                            constraint = internalCreateConstraint(rbA, rbB, pAp, pBp, aA, aB);
                            Engine.physicsEngine.dynamicsWorld.addConstraint(constraint, true);
                        }
                    } else {
                        // A body went missing; the constraint was already removed above, so
                        // clearing onPhysics makes the next update retry addToPhysics.
                        onPhysics = false;
                    }
                } else {
                    onPhysics = false;
                }
            } else {
                onPhysics = false;
            }
        } else {
            onPhysics = false;
        }
    }

    /**
     * True only when both pivots are set, both objects have Rigidbody controllers, and pAp, pBp
     * and the freshly computed forward axes are each within 0.1 of the snapshot. pAp and pBp come
     * from parallelUpdate.
     */
    private boolean comparePositions() {
        if (pointA == null || pointB == null) {
            return false;
        }

        if (objectA != null) {
            if (objectA.getObjectPhysics().getActivePhysicsController() != null && objectA.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
                if (objectB != null) {
                    if (objectB.getObjectPhysics().getActivePhysicsController() != null && objectB.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
                        //Calcula
                        Vector3 aA = tmpForwardA;
                        calculateHierarchyForward(aA, pointA);

                        Vector3 aB = tmpForwardB;
                        calculateHierarchyForward(aB, pointB);

                        if (pAp.equally(activePivotAPos, 0.1f)) {
                            if (pBp.equally(activePivotBPos, 0.1f)) {
                                if (aA.equally(activePivotAForward, 0.1f)) {
                                    if (aB.equally(activePivotBForward, 0.1f)) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The result is stored before the null check, so a null from createConstraint clears
     * this.constraint and then throws.
     */
    private TypedConstraint internalCreateConstraint(Rigidbody rbA, Rigidbody rbB, Vector3 pAp, Vector3 pBp, Vector3 aA, Vector3 aB) {
        TypedConstraint constraint = createConstraint(rbA, rbB, pAp, pBp, aA, aB);
        this.constraint = constraint;

        if (constraint == null) {
            throw new NullPointerException("constraint can't be null");
        }
        return constraint;
    }

    /**
     * The base version always throws. A subclass returns a constraint built from the given
     * hierarchy pivots and forward axes.
     */
    public TypedConstraint createConstraint(Rigidbody rbA, Rigidbody rbB, Vector3 pAp, Vector3 pBp, Vector3 aA, Vector3 aB) {
        throw new RuntimeException("Override!");
    }

    /**
     * Like createConstraint, these throw in the base class and have to be overridden by each
     * concrete constraint.
     */
    @Override
    public String getTittle() {
        throw new RuntimeException("Override!!");
    }

    @Override
    public Type getType() {
        throw new RuntimeException("Override!!");
    }

    @Override
    public Component clone() {
        throw new RuntimeException("Override!!");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Detaching removes any live constraint from the dynamics world.
        removeFromPhysics();
    }

    /**
     * Copies only the cloned GUIDs and the lerp settings; resolved objects, counters and physics
     * state are not copied, so the copy finds its references through search().
     */
    public void copyFrom(BaseConstraint constraint) {
        this.objectAGUID = OHString.clone(constraint.objectAGUID);
        this.objectBGUID = OHString.clone(constraint.objectBGUID);

        this.pointAGUID = OHString.clone(constraint.pointAGUID);
        this.pointBGUID = OHString.clone(constraint.pointBGUID);

        this.lerpDistance = constraint.lerpDistance;
        this.lerpSpeed = constraint.lerpSpeed;
        this.connectMode = constraint.connectMode;
    }
    /**
     * Each getter can return null until search() resolves the GUID or a setter assigns the object.
     */
    public GameObject getObjectA() {
        return objectA;
    }

    public GameObject getObjectB() {
        return objectB;
    }

    public GameObject getPointA() {
        return pointA;
    }

    public GameObject getPointB() {
        return pointB;
    }
}
