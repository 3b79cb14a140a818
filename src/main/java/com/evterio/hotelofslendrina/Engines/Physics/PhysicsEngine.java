/*
 * Runs the physics world for a game world and turns its contacts into per-object Collision
 * records. The constructor builds a broadphase, dispatcher, solver and world, and adds two hooks:
 * a pair filter that skips static-static pairs and any pair of two bodies among area triggers,
 * character bodies and force fields, and a tick callback that zeroes frozen velocity axes on
 * contact. Each frame, update refreshes the layers from PhysicsLayers, steps the world according
 * to the world's low-FPS mode, collects collisions, copies physics transforms to game objects and
 * drops controllers whose game object is garbage. Registered controllers live in runningObjsList;
 * removals found during iteration go into toDeleteRunningObjects and are applied by runToDelet at
 * the end of update or stoppedUpdate, inside locks on both lists.
 */
package com.evterio.hotelofslendrina.Engines.Physics;

import com.FromITsMagic.Utils.CollisionDispatcherListener;
import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.FromITsMagic.Dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.FromITsMagic.Dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.dispatch.GhostPairCallback;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.FromITsMagic.Dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.InternalTickCallback;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.AreaTrigger;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.ForceField;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.PhysicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

public class PhysicsEngine {
    /**
     * Built once in the constructor from the dispatcher, broadphase, solver and configuration
     * fields below, so replacing those fields later does not affect it.
     */
    public final DiscreteDynamicsWorld dynamicsWorld;
    public int lastFrameFPS = -1;
    /**
     * Number of stepSimulation calls made in the last frame; only the ForceReSimulation mode
     * writes it.
     */
    public int lastFrameSimulations;
    public BroadphaseInterface broadphase;
    public DefaultCollisionConfiguration collisionConfiguration;
    public Dispatcher dispatcher;
    public ConstraintSolver solver;
    private final List<PhysicsController> runningObjsList = new ArrayList<>();
    /**
     * Mirrors runningObjsList and serves only for the membership test that keeps a controller from
     * being registered twice.
     */
    private final List<PhysicsController> runningObjsSet = new ArrayList<>();
    private PhysicsLayers physicsLayers;

    /**
     * Controllers found garbage while the running list is being walked; they are removed in one
     * pass by runToDelet so the list is never changed mid-loop.
     */
    private final List<PhysicsController> toDeleteRunningObjects = new ArrayList<>();

    public PhysicsEngine() {
        this.broadphase = new DbvtBroadphase();
        this.collisionConfiguration = new DefaultCollisionConfiguration();
        collisionConfiguration.setListener(new CollisionDispatcherListener() {
            @Override
            public boolean needsCollision(CollisionObject body0, CollisionObject body1) {
                // Bodies carry their PhysicsController as user pointer; a body without one fails
                // every instanceof test below and so collides.
                PhysicsController controller0 = (PhysicsController) body0.getUserPointer();
                PhysicsController controller1 = (PhysicsController) body1.getUserPointer();

                // The listed pairs are symmetric, so the order of body0 and body1 does not matter:
                // any two of AreaTrigger, Characterbody and ForceField never collide, and an
                // AreaTrigger still collides with a Staticbody.
                if (controller0 instanceof Staticbody && controller1 instanceof Staticbody) {
                    return false;
                } else if (controller0 instanceof AreaTrigger) {
                    if (controller1 instanceof AreaTrigger) {
                        return false;
                    } else if (controller1 instanceof Characterbody) {
                        return false;
                    } else if (controller1 instanceof ForceField) {
                        return false;
                    }
                } else if (controller0 instanceof Characterbody) {
                    if (controller1 instanceof Characterbody) {
                        return false;
                    } else if (controller1 instanceof AreaTrigger) {
                        return false;
                    } else if(controller1 instanceof  ForceField) {
                        return false;
                    }
                } else if (controller0 instanceof ForceField) {
                    if (controller1 instanceof ForceField) {
                        return false;
                    } else if (controller1 instanceof Characterbody) {
                        return false;
                    } else if (controller1 instanceof AreaTrigger) {
                        return false;
                    }
                }

                return true;
            }
        });
        physicsLayers = new PhysicsLayers();
        // The dispatcher gets the layer controller that PhysicsLayers rebuilds, so layer ignore
        // rules are applied on top of the pair filter above.
        this.dispatcher = new CollisionDispatcher(collisionConfiguration, physicsLayers.layersController);
        this.solver = new SequentialImpulseConstraintSolver();
        this.dynamicsWorld = new DiscreteDynamicsWorld(this.dispatcher, this.broadphase, this.solver, this.collisionConfiguration);
        dynamicsWorld.setDebugDrawer(null);

        broadphase.getOverlappingPairCache().setInternalGhostPairCallback(new GhostPairCallback());

        // zeroes the frozen velocity axes of bodies that are in penetrating contact
        dynamicsWorld.setInternalTickCallback(new InternalTickCallback() {
            // Scratch vectors reused for both bodies of every manifold on every tick, so the
            // callback allocates nothing per contact.
            private final Vector3f velocity = new Vector3f();
            private final Vector3f angular = new Vector3f();

            @Override
            public void internalTick(DynamicsWorld dynamicsWorld, float timeStep) {
                Dispatcher dispatcher = dynamicsWorld.getDispatcher();
                int manifolds = dispatcher.getNumManifolds();

                for (int i = 0; i < manifolds; i++) {
                    PersistentManifold manifold = dispatcher.getManifoldByIndexInternal(i);

                    RigidBody rigidBody1 = null, rigidBody2 = null;
                    PhysicsController physicsObject1 = null;
                    PhysicsController physicsObject2 = null;

                    // Only rigid bodies are handled; for any other collision object the controller
                    // stays null and that side is skipped, and a failing cast is logged and
                    // treated the same way.
                    try {
                        CollisionObject co = (CollisionObject) manifold.getBody0();
                        if (co instanceof RigidBody) {
                            rigidBody1 = (RigidBody) co;
                            physicsObject1 = (PhysicsController) co.getUserPointer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        CollisionObject co = (CollisionObject) manifold.getBody1();
                        if (co instanceof RigidBody) {
                            rigidBody2 = (RigidBody) co;

                            physicsObject2 = (PhysicsController) rigidBody2.getUserPointer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean hit = false;
                    // A negative distance means the shapes overlap; one such point is enough to
                    // mark the pair as hit.
                    for (int j = 0; j < manifold.getNumContacts(); j++) {
                        ManifoldPoint point = manifold.getContactPoint(j);
                        if (point.getDistance() < 0f) {
                            hit = true;
                            break;
                        }
                    }

                    if (hit) {
                        // A non-null controller implies the matching rigid body was set in the
                        // same branch, so rigidBody1 is safe to use here.
                        if (physicsObject1 != null) {
                            Freeze freeze = physicsObject1.getFreeze();

                            if (freeze != null) {
                                rigidBody1.getLinearVelocity(velocity);
                                // Each flagged axis is zeroed and the others kept, for example PY
                                // set turns a linear velocity of (2, -9.8, 1) into (2, 0, 1).
                                velocity.x = freeze.PX ? 0.0F : velocity.x;
                                velocity.y = freeze.PY ? 0.0F : velocity.y;
                                velocity.z = freeze.PZ ? 0.0F : velocity.z;
                                rigidBody1.setLinearVelocity(velocity);

                                // Rotation flags RX, RY and RZ work the same way on the angular
                                // velocity.
                                rigidBody1.getAngularVelocity(angular);
                                angular.x = freeze.RX ? 0.0F : angular.x;
                                angular.y = freeze.RY ? 0.0F : angular.y;
                                angular.z = freeze.RZ ? 0.0F : angular.z;
                                rigidBody1.setAngularVelocity(angular);
                            }
                        }

                        if (physicsObject2 != null) {
                            Freeze freeze = physicsObject2.getFreeze();

                            if (freeze != null) {
                                rigidBody2.getLinearVelocity(velocity);
                                velocity.x = freeze.PX ? 0.0F : velocity.x;
                                velocity.y = freeze.PY ? 0.0F : velocity.y;
                                velocity.z = freeze.PZ ? 0.0F : velocity.z;
                                rigidBody2.setLinearVelocity(velocity);

                                rigidBody2.getAngularVelocity(angular);
                                angular.x = freeze.RX ? 0.0F : angular.x;
                                angular.y = freeze.RY ? 0.0F : angular.y;
                                angular.z = freeze.RZ ? 0.0F : angular.z;
                                rigidBody2.setAngularVelocity(angular);
                            }
                        }
                    }

                }
            }
        }, null);

        dynamicsWorld.setUpdateAABBsEveryStep(true);
        dynamicsWorld.setParallelActions(false);
    }
    public void update(World wOBJ) {
        float simulationDT = Time.getScaledDeltaTime();
        // A frame with zero or negative scaled time, or one of a second or more, skips everything
        // below, including the transform copy and the pending deletions.
        if (simulationDT >= 1.0f || simulationDT <= 0.0f) {
            return;
        }
        physicsLayers.update(wOBJ);
        PhysicsSettings physicsSettings = wOBJ.getPhysicsSettings();

        switch (physicsSettings.getLowFPSMode()) {
            case ForceReSimulation: {
                // The minimal FPS sets the longest allowed step, for example 30 FPS gives dT of
                // about 0.0333 seconds.
                float minimalSimFPS = physicsSettings.getForceReSimulationMode_MinimalFPS();
                float dT = 1.0f / minimalSimFPS;
                // a frame longer than the minimal step is split into equal sub-steps no longer than
                // it: a short remainder step would push resting contacts apart at high speed
                if (simulationDT > dT) {
                    // With a 0.05 second frame and dT 0.0333, simulationTimes is 1.5 and
                    // intSimulation is 1.
                    float simulationTimes = simulationDT / dT;
                    int intSimulation = (int) simulationTimes;
                    lastFrameSimulations = 0;
                    // Dividing by intSimulation + 1 makes the steps add up to exactly the frame
                    // time; in the example fixedDT is 0.05 / 2 = 0.025, which is below dT.
                    float fixedDT = simulationDT / (intSimulation + 1);
                    try {
                        for (int i = 0; i < intSimulation; i++) {
                            lastFrameSimulations++;
                            // The same value is passed as time step and fixed step with zero
                            // sub-steps, so each call advances by exactly fixedDT.
                            dynamicsWorld.stepSimulation(fixedDT, 0, fixedDT);
                        }
                        // The extra step after the loop supplies the + 1 in the divisor, so
                        // intSimulation + 1 steps are taken in total, two in the example.
                        lastFrameSimulations++;
                        dynamicsWorld.stepSimulation(fixedDT, 0, fixedDT);
                    } catch (AssertionError e) {
                        System.out.println("PhysicsSimulation error: assertion error");
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        lastFrameSimulations = 1;
                        // A frame no longer than dT is simulated in one step of its own length.
                        float timeStep = Time.getScaledDeltaTime();
                        dynamicsWorld.stepSimulation(timeStep, 0, timeStep);
                    } catch (AssertionError e) {
                        System.out.println("PhysicsSimulation error: assertion error");
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case SlowDown: {
                try {
                    float deltaTime = Time.getScaledDeltaTime();
                    float unscaledDeltaTime = Time.getUnscaledDeltaTime();
                    float minimalFPS = physicsSettings.getSlowMode_MinimalFPS();
                    float minimalDeltaTime = 1.0f / minimalFPS;
                    // The threshold compares unscaled frame time, while the step length uses
                    // scaled time.
                    if (unscaledDeltaTime >= minimalDeltaTime) {
                        // At most one fixed sub-step of minimalDeltaTime is allowed, so slow
                        // frames simulate less time than passed; with a 20 FPS minimum (0.05
                        // seconds) and a 0.1 second frame only 0.05 seconds are simulated, running
                        // physics at half speed.
                        dynamicsWorld.stepSimulation(deltaTime, 1, minimalDeltaTime);
                    } else {
                        // A fast enough frame is simulated in one step of its own scaled length.
                        dynamicsWorld.stepSimulation(deltaTime, 0, deltaTime);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Collisions are read from the manifolds the step just produced, before transforms are
        // copied.
        getCollisions();

        // Locks are taken in the same order as in stoppedUpdate, runningObjsList then
        // toDeleteRunningObjects.
        synchronized (runningObjsList) {
            synchronized (toDeleteRunningObjects) {
                setTransformations();
                runToDelet();
            }
        }
    }

    /**
     * Runs instead of update while the simulation is not stepping: layers are refreshed and
     * garbage objects are cleaned up, but nothing moves.
     */
    public void stoppedUpdate(World wOBJ) {
        physicsLayers.update(wOBJ);

        synchronized (runningObjsList) {
            synchronized (toDeleteRunningObjects) {
                PhysicsController physicsController;
                for (int i = 0; i < runningObjsList.size(); i++) {
                    physicsController = runningObjsList.get(i);


                    if (ObjectUtils.isGarbage(physicsController.gameObject)) {
                        // A garbage object that still has a physics object is taken out of the
                        // world here; only one without a physics object is queued for removal from
                        // the running lists.
                        if (physicsController.getBulletObject() != null) {
                            if (physicsController.getBulletObject() instanceof RigidBody)
                                dynamicsWorld.removeRigidBody((RigidBody) physicsController.getBulletObject());
                            else
                                dynamicsWorld.removeCollisionObject(physicsController.getBulletObject());

                        } else {
                            toDeleteRunningObjects.add(physicsController);
                        }
                    }
                }

                runToDelet();
            }
        }
    }

    private void setTransformations() {
        PhysicsController physicsController;
        // The size is read once; the loop only queues removals, so the list keeps this size until
        // runToDelet.
        int c = runningObjsList.size();
        for (int i = 0; i < c; i++) {
            physicsController = runningObjsList.get(i);


            // A live object with a physics object gets its game transform updated from physics
            // through posPhysics.
            if (ObjectUtils.notGarbage(physicsController.gameObject)) {
                if (physicsController.getBulletObject() != null)
                    physicsController.gameObject.getObjectPhysics().posPhysics(physicsController.gameObject);
            } else {
                if (physicsController.getBulletObject() != null) {
                    // Rigid bodies leave the world through removeRigidBody, other collision
                    // objects through removeCollisionObject.
                    if (physicsController.getBulletObject() instanceof RigidBody)
                        dynamicsWorld.removeRigidBody((RigidBody) physicsController.getBulletObject());
                    else
                        dynamicsWorld.removeCollisionObject(physicsController.getBulletObject());
                }


                // Queued even when there is no physics object, so every garbage controller leaves
                // both running lists at runToDelet.
                toDeleteRunningObjects.add(physicsController);
            }
        }

    }


    private void runToDelet() {
        // Removes from both lists so they stay in step, then empties the queue so a controller is
        // not removed twice.
        runningObjsList.removeAll(toDeleteRunningObjects);
        runningObjsSet.removeAll(toDeleteRunningObjects);
        toDeleteRunningObjects.clear();
    }

    public void addRunningObject(PhysicsController bodyRunningObject) {
        // Null is rejected with an exception instead of being stored.
        if (bodyRunningObject == null) {
            throw new NullPointerException("Physics controller can't be null");
        }

        synchronized (runningObjsList) {
            // Registering a controller that is already registered does nothing.
            if (runningObjsSet.contains(bodyRunningObject)) {
                return;
            }

            runningObjsList.add(bodyRunningObject);
            runningObjsSet.add(bodyRunningObject);
            // Cancels a pending deletion, so a controller queued and then added again before
            // runToDelet stays registered.
            toDeleteRunningObjects.remove(bodyRunningObject);
        }
    }

    /**
     * Unlike garbage cleanup, this removes at once instead of queuing, and also cancels any
     * pending deletion; an unregistered controller is ignored.
     */
    public void removeRunningObject(PhysicsController bodyRunningObject) {
        if (bodyRunningObject == null) {
            throw new NullPointerException("Physics controller can't be null");
        }

        synchronized (runningObjsList) {
            if (!runningObjsSet.contains(bodyRunningObject)) {
                return;
            }

            runningObjsList.remove(bodyRunningObject);
            runningObjsSet.remove(bodyRunningObject);
            toDeleteRunningObjects.remove(bodyRunningObject);
        }
    }

    private void getCollisions() {
        Dispatcher dispatcher = dynamicsWorld.getDispatcher();
        for (int i = 0; i < dispatcher.getNumManifolds(); i++) {
            PersistentManifold manifold = dispatcher.getManifoldByIndexInternal(i);

            CollisionObject co = (CollisionObject) manifold.getBody0();
            PhysicsController physicsController1 = (PhysicsController) co.getUserPointer();

            co = (CollisionObject) manifold.getBody1();
            PhysicsController physicsController2 = (PhysicsController) co.getUserPointer();

            // Manifolds whose bodies carry no controller are skipped, since no Collision can be
            // recorded for them.
            if (physicsController1 == null || physicsController2 == null)
                continue;

            Collision collision1 = null;
            Collision collision2 = null;
            Vector3f normal;
            Vector3f colContactPoint;
            float appliedImpuls;
            float deadZone = 0;
            // Contacts involving a character body count up to 0.05 units before touching, for
            // example a point at distance 0.03 is recorded for a character but not for two rigid
            // bodies, which need a negative distance.
            if (physicsController1 instanceof Characterbody || physicsController2 instanceof Characterbody) {
                deadZone = 0.05f;
            }
            for (int x = 0; x < manifold.getNumContacts(); x++) {
                ManifoldPoint point = manifold.getContactPoint(x);

                if (point.getDistance() < deadZone) {
                    normal = point.normalWorldOnB;
                    colContactPoint = point.positionWorldOnA;
                    appliedImpuls = point.appliedImpulse;
                    // Colliders are read from the user pointers of the shapes at this contact;
                    // either may stay null.
                    Collider colA = null, colB = null;

                    if (com.FromITsMagic.Utils.ContactShapes.shapeA(manifold, point) != null)
                        colA = (Collider) com.FromITsMagic.Utils.ContactShapes.shapeA(manifold, point).getUserPointer();
                    if (com.FromITsMagic.Utils.ContactShapes.shapeB(manifold, point) != null)
                        colB = (Collider) com.FromITsMagic.Utils.ContactShapes.shapeB(manifold, point).getUserPointer();

                    // make colA belong to the first controller and colB to the second
                    boolean swap = false;
                    // colA is swapped when its owner's master parent is the second controller's
                    // object; the colB check runs only when that swap did not happen.
                    if (colA != null) {
                        if (ObjectUtils.notGarbage(colA.gameObject) && colA.gameObject.masterParent == physicsController2.gameObject) {
                            Collider temp = colA;
                            colA = colB;
                            colB = temp;
                            swap = true;
                        }
                    }
                    if (!swap) {
                        if (colB != null) {
                            if (ObjectUtils.notGarbage(colB.gameObject) && colB.gameObject.masterParent == physicsController1.gameObject) {
                                Collider temp = colA;
                                colA = colB;
                                colB = temp;
                            }
                        }
                    }

                    // The first qualifying contact of this manifold fills the main fields of
                    // controller1's record and clears its contact list; each later contact is
                    // added to that list, so the list holds only the second and later contacts.
                    if (collision1 == null) {
                        collision1 = setCollision(physicsController1, physicsController2, normal, 1, colContactPoint, appliedImpuls);
                        collision1.distance = point.getDistance();
                        collision1.contactsList.clear();
                        // Each record stores the other side's collider, colB for controller1 and
                        // colA for controller2.
                        collision1.collider = colB;
                    } else {
                        Collision.Contact contact = new Collision.Contact();
                        contact.normal.set(normal);
                        contact.contactPoint.set(colContactPoint);
                        contact.appliedImpulse = appliedImpuls;
                        contact.distance = point.getDistance();
                        contact.collider = colB;

                        collision1.contactsList.add(contact);
                    }

                    if (collision2 == null) {
                        // Controller2's record gets the normal multiplied by -1, so the two
                        // records hold opposite normals; both use the contact point on body A.
                        collision2 = setCollision(physicsController2, physicsController1, normal, -1, colContactPoint, appliedImpuls);
                        collision2.distance = point.getDistance();
                        collision2.contactsList.clear();
                        collision2.collider = colA;

                    }else {
                        Collision.Contact contact = new Collision.Contact();
                        contact.normal.set(normal);
                        // Later contacts negate the normal by hand, matching the -1 passed to
                        // setCollision for the first contact.
                        contact.normal.mulLocal(-1);
                        contact.contactPoint.set(colContactPoint);
                        contact.appliedImpulse = appliedImpuls;
                        contact.distance = point.getDistance();
                        contact.collider = colA;

                        collision2.contactsList.add(contact);
                    }
                }
            }
        }
    }

    public static Collision setCollision(PhysicsController physicsController1, PhysicsController physicsController2) {
        // Overloads without a normal or contact point pass null, so an existing record keeps its
        // old normal and contact point, and a new one gets zero vectors.
        return setCollision(physicsController1, physicsController2, 0);
    }
    public static Collision setCollision(PhysicsController physicsController1, PhysicsController physicsController2, float appliedImpulse) {
        return setCollision(physicsController1, physicsController2, null, 0, null, appliedImpulse);
    }

    public static Collision setCollision(PhysicsController physicsController1, PhysicsController physicsController2, Vector3f normal, float normalMultiplier, Vector3f colContactPoint, float appliedImpulse) {
        // A record for the same other game object is reused and updated in place, so each
        // controller keeps at most one record per other object through this method.
        Collision col = physicsController1.findCollision(physicsController2.gameObject);
        if (col == null) {
            col = new Collision();
            col.other = physicsController2.gameObject;
            physicsController1.addCollision(col);
        }

        // Refreshed on every call, so the record points to the other object's current controller.
        col.otherPhysicsController = physicsController2;

        if (normal != null) {
            if (col.normal == null) {
                col.normal = new Vector3(normal);
            } else {
                col.normal.set(normal);
            }
            // The multiplier is applied after copying, so 1 keeps the normal and -1 flips it.
            col.normal.mulLocal(normalMultiplier);
        } else {
            if (col.normal == null) {
                col.normal = new Vector3();
            }
        }

        // The contact point is copied into the record's own vector instead of keeping the caller's
        // reference.
        if (colContactPoint != null) {
            if (col.contactPoint == null) {
                col.contactPoint = new Vector3(colContactPoint);
            } else {
                col.contactPoint.set(colContactPoint);
            }
        } else {
            if (col.contactPoint == null) {
                col.contactPoint = new Vector3();
            }
        }


        // Always overwritten, so only the latest contact's impulse remains in the main fields.
        col.appliedImpulse = appliedImpulse;

        return col;
    }
}
