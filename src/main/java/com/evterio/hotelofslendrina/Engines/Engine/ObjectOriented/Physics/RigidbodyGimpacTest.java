/*
 * Keeps a JBullet rigid body that uses a GImpact mesh shape in step with a GameObject's transform.
 * The body is created only once gImpactMeshShape has been set from outside: update then calls
 * addToPhysics and prePhysic, and on each later frame it calls prePhysic alone. prePhysic pushes
 * friction, damping, mass, gravity, velocity and pose into the Bullet body, and posPhysic reads
 * the simulated pose and velocities back, as the Directional mode allows. disabledUpdate, reset
 * and turnGarbage take the body out of the dynamics world and clear onPhysics, so a later update
 * creates a fresh body. prePhysic and posPhysic need bulletRigidbody, so they only work after the
 * first attach.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.extras.gimpact.GImpactMeshShape;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class RigidbodyGimpacTest extends PhysicsController implements Serializable {

    /**
     * A value of zero or less is treated as 1 by prePhysic, addToPhysics and addForce, and a
     * STATIC transform always gets a Bullet mass of 0.
     */
    @Expose
    public float mass = 1;
    @Expose
    public boolean useGravity = false;
    /**
     * Only the PX, PY and PZ flags are read here, and each one zeroes the matching axis of the
     * gravity sent to Bullet.
     */
    @Expose
    public Freeze freeze = new Freeze();
    @Expose
    public float friction = 0.5f;
    @Expose
    public float linearDamping = 0.1f;
    @Expose
    public float angularDamping = 0.1f;
    /**
     * ByDirectional syncs both ways, TransformOnly only pushes transform and velocity into Bullet
     * in prePhysic, and PhysicOnly only pulls them back in posPhysic.
     */
    @Expose
    private Directional physicsDirectional = Directional.ByDirectional;
    /**
     * Multiplied axis by axis with the world's enabled gravity when useGravity is on.
     */
    @Expose
    private Vector3 gravityMultiplier = new Vector3(1);

    /**
     * prePhysic sends this to Bullet, posPhysic overwrites it from the simulation, and addForce
     * and addVelocity add to it.
     */
    public Vector3 velocity = new Vector3();
    /**
     * Scratch vectors reused on every frame so that velocity transfer does not allocate.
     */
    public Vector3f physicsVelocity = new Vector3f();
    public Vector3 angularVelocity = new Vector3();
    public Vector3f physicsAngularVelocity = new Vector3f();

    /**
     * Output buffer for Quaternion.toQuat4f, shared by addToPhysics and prePhysic.
     */
    private Quat4f tmpQuat4f = new Quat4f();

    //Bullet Custom
    private Vector3f bulletGravity;
    /**
     * Created in addToPhysics and refilled by prePhysic whenever the mass is recomputed.
     */
    public Vector3f localInertia;
    public MotionState motionState;
    public RigidBody bulletRigidbody;
    public GImpactMeshShape gImpactMeshShape;
    private int shapesCount;
    /**
     * When this is non-null, its posPhysic runs after the body's own state has been read back.
     */
    private VehiclePhysics vehiclePhysics;

    //Optimizations
    public float lastSentMass = 0;
    /**
     * Caches of the last clamped values sent to Bullet, so setFriction and setDamping only run on
     * change; -9999 lies outside the clamp bounds of 0 and 1, so the first prePhysic after an
     * attach always sends.
     */
    public float lastSentFriction = -9999;
    public float lastSentLDamping = -9999;
    public float lastSentDamping = -9999;

    /**
     * Set by onDeletedCollider and cleared in RemoveRigidbodyFromPhysics.
     */
    private boolean scheduleRefreshCompoound = false;

    /**
     * True while bulletRigidbody is in the dynamics world.
     */
    private boolean onPhysics = false;

    public RigidbodyGimpacTest(float mass) {
        this.mass = mass;
    }

    public RigidbodyGimpacTest() {
    }

    public RigidbodyGimpacTest(float mass, boolean useGravity, Freeze freeze, float friction, float linearDamping, float angularDamping, Directional physicsDirectional) {
        this.mass = mass;
        this.useGravity = useGravity;
        this.freeze = freeze;
        this.friction = friction;
        this.linearDamping = linearDamping;
        this.angularDamping = angularDamping;
        this.physicsDirectional = physicsDirectional;
    }

    /**
     * An attached body is counted in Engine.tempPhysicsObjs and synced, while a detached one with
     * a mesh is attached and synced at once, without being counted on that frame.
     */
    public void update(GameObject gameObject) {
        super.update(gameObject);

        if (onPhysics) {
            Engine.tempPhysicsObjs++;
            prePhysic();
        }

        if (!onPhysics && gImpactMeshShape != null) {
            System.out.println("RB GIMPAC ATTACH");
            addToPhysics();
            prePhysic();
            onPhysics = true;
        }

    }

    /**
     * The caches are reset because the next attach builds a new RigidBody, and stale caches would
     * keep the old friction and damping from being sent to it.
     */
    private void RemoveRigidbodyFromPhysics() {
        Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);

        onPhysics = false;
        scheduleRefreshCompoound = false;
        lastSentMass = 0;
        lastSentFriction = -9999;
        lastSentLDamping = -9999;
        lastSentDamping = -9999;
    }

    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);

        if (onPhysics) {
            RemoveRigidbodyFromPhysics();
        }

    }

    /**
     * Must only run after addToPhysics has created bulletRigidbody and localInertia.
     */
    public void prePhysic() {

        //Validating Min Mass
        float validMass = mass;
        // For example, a mass of -2 or 0 becomes 1 here.
        if (mass <= 0) {
            validMass = 1f;
        }

        //#update friction
        float newFriction = Mathf.clamp(0, friction, 1);
        if (lastSentFriction != newFriction) {
            bulletRigidbody.setFriction(newFriction);
            lastSentFriction = newFriction;
        }

        //#update damping
        float newLDamping = Mathf.clamp(0, linearDamping, 1);
        float newDamping = Mathf.clamp(0, angularDamping, 1);
        if (lastSentDamping != newDamping || lastSentLDamping != newLDamping) {
            bulletRigidbody.setDamping(newLDamping, newDamping);
            lastSentDamping = newDamping;
            lastSentLDamping = newLDamping;
        }

        //#update mesh
        bulletRigidbody.setCollisionShape(gImpactMeshShape);

        //#update mass
        if (gameObject.transform.getState() != Transform.State.STATIC) {
            gImpactMeshShape.calculateLocalInertia(validMass, localInertia);
            bulletRigidbody.setMassProps(validMass, localInertia);
            bulletRigidbody.updateInertiaTensor();
        } else {
            localInertia.set(0, 0, 0);
            bulletRigidbody.setMassProps(0f, localInertia);
            bulletRigidbody.updateInertiaTensor();
        }


        if (useGravity) {
            if (bulletGravity == null) bulletGravity = new Vector3f();
            // For example, a world gravity of (0,-9.81,0) with a multiplier of (1,2,1) gives
            // (0,-19.62,0), and freeze.PY then turns the y part into 0.
            bulletGravity.x = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity().getX() * getGravityMultiplier().getX();
            bulletGravity.y = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity().getY() * getGravityMultiplier().getY();
            bulletGravity.z = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity().getZ() * getGravityMultiplier().getZ();

            bulletRigidbody.setGravity(new Vector3f(freeze.PX ? 0 : bulletGravity.x,
                    freeze.PY ? 0 : bulletGravity.y,
                    freeze.PZ ? 0 : bulletGravity.z));
        } else {
            // Gravity is zeroed explicitly, so the world gravity does not act on this body.
            bulletRigidbody.setGravity(new Vector3f(0, 0, 0));
        }

        // The body's velocity is overwritten from this component on every frame. In TransformOnly
        // mode nothing reads it back, so changes made by the simulation are discarded on the next
        // frame.
        if (getPhysicsDirectional() == Directional.ByDirectional || getPhysicsDirectional() == Directional.TransformOnly) {
            if (gameObject.transform.getState() != Transform.State.STATIC) {
                physicsVelocity.set(getVelocity().getX(), getVelocity().getY(), getVelocity().getZ());
                bulletRigidbody.setLinearVelocity(physicsVelocity);
                physicsAngularVelocity.set(getAngularVelocity().getX(), getAngularVelocity().getY(), getAngularVelocity().getZ());
                bulletRigidbody.setAngularVelocity(physicsAngularVelocity);
            } else {
                physicsVelocity.set(0, 0, 0);
                bulletRigidbody.setLinearVelocity(physicsVelocity);
                physicsAngularVelocity.set(0, 0, 0);
                bulletRigidbody.setAngularVelocity(physicsAngularVelocity);
            }

            // The current world transform is fetched first, so if the rotation conversion below
            // throws, the body keeps its existing rotation while its origin is still updated.
            com.bulletphysics.linearmath.Transform bulletTransform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(bulletTransform);
            Vector3 position = gameObject.transform.getCriticalPosition();
            bulletTransform.origin.x = (position.getX());
            bulletTransform.origin.y = (position.getY());
            bulletTransform.origin.z = (position.getZ());
            try {
                Quaternion rot = gameObject.transform.getCriticalRotation();
                bulletTransform.setRotation(rot.toQuat4f(tmpQuat4f));
            } catch (Exception | AssertionError e) {
            }
            bulletRigidbody.setWorldTransform(bulletTransform);
        }
    }

    public void posPhysic() {
        super.posPhysic();

        // Copies the simulated pose and velocities into the GameObject and into velocity and
        // angularVelocity, so the next prePhysic resends what Bullet computed.
        if (getPhysicsDirectional() == Directional.ByDirectional || getPhysicsDirectional() == Directional.PhysicOnly) {
            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);
            gameObject.transform.setPosition(transform.origin);

            Quat4f outRot = new Quat4f();
            transform.getRotation(outRot);
            gameObject.transform.setRotation(outRot);

            bulletRigidbody.getLinearVelocity(physicsVelocity);
            velocity.set(physicsVelocity);
            bulletRigidbody.getAngularVelocity(physicsAngularVelocity);
            angularVelocity.set(physicsAngularVelocity);
        }

        if (vehiclePhysics != null) {
            vehiclePhysics.posPhysic();
        }
    }

    /**
     * The body starts at the transform's critical pose, with mass 0 if the transform is STATIC, or
     * with the validated mass otherwise.
     */
    private void addToPhysics() {
        //Validating Min Mass
        float validMass = mass;
        if (mass <= 0) {
            validMass = 1f;
        }
        if (gameObject.transform.getState() == Transform.State.STATIC) {
            validMass = 0f;
        }

        com.bulletphysics.linearmath.Transform bulletTransform = new com.bulletphysics.linearmath.Transform();
        bulletTransform.setIdentity();
        bulletTransform.origin.set(gameObject.transform.getCriticalPosition().toVector3f());
        bulletTransform.setRotation(gameObject.transform.getCriticalRotation().toQuat4f(tmpQuat4f));

        motionState = new DefaultMotionState(bulletTransform);
        localInertia = new Vector3f(0, 0, 0);

        if (gameObject.transform.getState() != Transform.State.STATIC) {
            gImpactMeshShape.calculateLocalInertia(validMass, localInertia);
            // Scaling is reset to 1 only for non-static bodies, and only after the inertia has
            // been computed.
            gImpactMeshShape.setLocalScaling(new Vector3f(1f, 1f, 1f));
        }

        bulletRigidbody = new RigidBody(validMass, motionState, gImpactMeshShape, localInertia);
        // Stores this component on the Bullet body so code that holds the body can get back to it.
        bulletRigidbody.setUserPointer(this);
        Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
        Engine.physicsEngine.addRunningObject(this);

        // Both branches set DISABLE_DEACTIVATION, so Bullet never puts this body to sleep.
        if (gameObject.transform.getState() == Transform.State.STATIC) {
            bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        } else {
            bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        }
    }

    /**
     * Adds force divided by mass to the velocity. For example, (10,0,0) on a mass of 2 adds 5 to
     * x. The change reaches Bullet on the next prePhysic, and only in modes that push transform
     * and velocity into Bullet.
     */
    public void addForce(float x, float y, float z) {
        float invMass = 1f / (mass <= 0 ? 1f : mass);
        velocity.setX(velocity.getX() + (x * invMass));
        velocity.setY(velocity.getY() + (y * invMass));
        velocity.setZ(velocity.getZ() + (z * invMass));
    }

    public void addForce(Vector3 force) {
        if (force == null) return;
        float invMass = 1f / (mass <= 0 ? 1f : mass);
        velocity.setX(velocity.getX() + (force.getX() * invMass));
        velocity.setY(velocity.getY() + (force.getY() * invMass));
        velocity.setZ(velocity.getZ() + (force.getZ() * invMass));
    }

    /**
     * Adds directly to the velocity, with no division by mass.
     */
    public void addVelocity(float x, float y, float z) {
        velocity.setX(velocity.getX() + x);
        velocity.setY(velocity.getY() + y);
        velocity.setZ(velocity.getZ() + z);
    }

    public void addVelocity(Vector3 force) {
        velocity.addLocal(force);
    }

    public void onDeletedCollider() {
        super.onDeletedCollider();
        scheduleRefreshCompoound = true;
    }

    public Vector3 getAngularVelocity() {
        if (angularVelocity == null) angularVelocity = new Vector3();
        return angularVelocity;
    }

    /**
     * Keeps the caller's reference, so posPhysic and addForce change that same object afterwards.
     */
    public void setAngularVelocity(Vector3 angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public Vector3 getVelocity() {
        if (velocity == null) velocity = new Vector3();
        return velocity;
    }

    public void setVelocity(Vector3 velocity) {
        this.velocity = velocity;
    }

    /**
     * Returns the constant's name, and a null mode yields "PhysicOnly".
     */
    public String getDirectionalName() {
        String name = "PhysicOnly";
        if (physicsDirectional == Directional.PhysicOnly) {
            name = "PhysicOnly";
        } else if (physicsDirectional == Directional.TransformOnly) {
            name = "TransformOnly";
        } else if (physicsDirectional == Directional.ByDirectional) {
            name = "ByDirectional";
        }
        return name;
    }

    /**
     * A null mode becomes ByDirectional and is stored, so prePhysic and posPhysic always get a
     * value.
     */
    public Directional getPhysicsDirectional() {
        if (physicsDirectional == null) {
            physicsDirectional = Directional.ByDirectional;
        }
        return physicsDirectional;
    }

    public Vector3 getGravityMultiplier() {
        if (gravityMultiplier == null) {
            gravityMultiplier = new Vector3(1);
        }
        return gravityMultiplier;
    }

    public enum Directional {
        PhysicOnly,
        TransformOnly,ByDirectional
    }

    /**
     * Copies only the settings. Velocities, the gravity multiplier, the mesh and the Bullet state
     * are not copied, so the copy attaches on its own once it has a mesh.
     */
    public PhysicsController clone() {
        return new RigidbodyGimpacTest(mass,useGravity,freeze.clone(),friction,linearDamping,angularDamping,physicsDirectional);
    }

    @Override
    public String getTittle() {
        return "Gimpac";
    }

    @Override
    public Type getType() {
        return Type.Rigidbody;
    }

    /**
     * Removes the body from the world and clears onPhysics, so the next update with a mesh goes
     * through addToPhysics again.
     */
    public void reset() {
        super.reset();
        // The world may be null here, and in that case only the flag is cleared.
        if (onPhysics && Engine.physicsEngine.dynamicsWorld != null) {
            Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
        }
        onPhysics = false;
    }

    /**
     * Reports whether the body is in the physics world, not whether the component is enabled.
     */
    public boolean isEnabled() {
        return onPhysics;
    }

    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    /**
     * A failed removal is printed and ignored, and onPhysics is cleared either way before the
     * superclass cleanup runs.
     */
    public void turnGarbage() {
        if (onPhysics) {
            if (Engine.physicsEngine.dynamicsWorld != null) {
                try {
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            onPhysics = false;
        }
        super.turnGarbage();
    }
}
