/*
 * Moves a game object under gravity with voxel step-climbing and side push-out, on ticks from a
 * FixedFraming instance. parallelUpdate drives the framer, whose listener forwards each tick's
 * delta to fixedRepeat. fixedRepeat reads the transform position, adds gravity to velocity, and
 * finds the registered collider with the lowest Y offset. It measures how far that collider must
 * rise to clear the ground, then pushes every collider out of side overlaps. It turns the rise
 * into a snap or an upward velocity, advances by velocity and writes the position back. Settings
 * are serialized through @Expose and reachable from scripts through the annotated accessors.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.FixedFraming.FixedFrameListener;
import com.evterio.hotelofslendrina.Engines.Engine.FixedFraming.FixedFraming;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class VoxelPhysics extends Component {

    public static final String SERIALIZED_NAME="VoxelPhysics";
    public static final Class SERIALIZED_CLASS_TYPE= VoxelPhysics.class;
    JAVARuntime.Component run;

    @Expose
    private Vector3 velocity=new Vector3();
    @Expose
    private float gravity=20;
    @Expose
    private float maxGravitySpeed=100; //apply for negative and positive axis
    @Expose
    private float maxClimbHeight=1;
    @Expose
    private float climbSpeed=6;

    private final List<VoxelCollider> colliders = new ArrayList<>();

    /**
     * Gravity actually applied this tick; it ramps toward gravity and is zeroed whenever a climb
     * lands.
     */
    private float apGravity=0;
    public int framesPerSecond=24;
    /**
     * The listener only forwards the framer's delta to fixedRepeat, so all simulation runs inside
     * those fixed ticks.
     */
    private final FixedFraming fixedFraming=new FixedFraming(24, new FixedFrameListener() {
        @Override
        public void repeat(float deltaTime) {
            fixedRepeat(deltaTime);
        }
    }){
        {
            setAllowTimeScale(true);
            setDesyncHighFrameRate(false);
        }
    };

    @Override
    public void parallelUpdate(GameObject gameObject, boolean editor) {
        super.parallelUpdate(gameObject, editor);
        // The fixed framer is stepped only while isRunningExcludePaused() is true, so no physics
        // runs in a stopped or paused game.
        if(GameController.isRunningExcludePaused()){
            fixedFraming.engineRepeat();
        }
    }

    public void fixedRepeat(float _deltaTime){
        Vector3 pos=gameObject.getTransform().getPosition();
        final float deltaTime=(_deltaTime);
        {   //GRAVITY
            float gravity=this.gravity;
            final float diff=gravity-apGravity;
            // The lerp factor grows with the square of the gap: with dt 1/24, a gap of 20 gives
            // t≈16.7, while a gap of 1 gives about 0.04, so large gaps close much faster.
            apGravity=Mathf.lerp(apGravity, gravity, diff*diff * deltaTime);
            // Only magnitudes are compared, so gravity stops adding once |vy| reaches
            // |maxGravitySpeed| in either direction; one step may still overshoot the cap.
            if(Math.abs(velocity.getY()) < Math.abs(maxGravitySpeed))
                velocity.setY(velocity.getY()+( -apGravity * deltaTime ));
        }
        VoxelCollider bottomCollider=null, topCollider=null;
        int c;

        for(c=0; c<colliders.size(); c++){
            VoxelCollider col=colliders.get(c);

            // Strict comparisons keep the first collider on ties; bottomCollider ends as the one
            // with the smallest Y offset.
            if(bottomCollider==null)bottomCollider=col;
            if(bottomCollider.getPositionOffset().getY() > col.getPositionOffset().getY())
               bottomCollider=col;

            if(topCollider==null)
                topCollider=col;
            if(topCollider.getPositionOffset().getY() < col.getPositionOffset().getY())
                topCollider=col;

        }
        // With no colliders registered, climbing and side checks are skipped and only gravity
        // moves the object.
        if(bottomCollider!=null) {
            final float oldY=pos.getY();
            final float maxClimbHeight=this.maxClimbHeight+.01f;

            float bottomAcumulations=0;

            // The loop lifts pos by the reported bottom penetration until it is clear or imch
            // passes have run, summing the total lift. Y is then restored, so this only measures.
            bottomCollider.calculateBottomPenetration(pos);
            int imch=Mathf.clampMin(2, (int)maxClimbHeight)+2;
            int execCount=0;
            while (bottomCollider.getPenetrations().bottom>0 && execCount<imch){
                bottomAcumulations+=bottomCollider.getPenetrations().bottom;
                pos.setY(pos.getY()+bottomCollider.getPenetrations().bottom);
                bottomCollider.calculateBottomPenetration(pos);
                execCount++;
            }pos.setY(oldY);

            // A total lift in (0, maxClimbHeight] is used whole; otherwise only its fractional
            // part is kept. With the default 1.01, a lift of 0.5 stays 0.5, 2.3 becomes about 0.3,
            // and 0 stays 0.
            float wantendClimb=bottomAcumulations > 0 && bottomAcumulations<=maxClimbHeight
                    ? bottomAcumulations : bottomAcumulations-(int)bottomAcumulations;


            //has penetrated bottom collider && still not climbing
            if (wantendClimb > 0 && wantendClimb <= maxClimbHeight) {
                // Landing on or climbing a step cancels vertical speed and restarts the gravity
                // ramp.
                velocity.setY(0); //reset
                apGravity=0;
                pos.setY(pos.getY() + wantendClimb);
            }


            //CALCULATE LATERAL COLLISIONS
            //position has already been displaced, its safe to correct lateral

            for(c=0; c<colliders.size(); c++){
                VoxelCollider col=colliders.get(c);

                // Each collider loops until it has no mid penetrations or 255 passes have run,
                // re-measuring after every push.
                col.calculateLateral(pos);
                execCount=0;
                while (col.getPenetrations().hasMidPenetrations() && execCount < 0xFF){
                    executeLateralCollision(pos, col.getPenetrations());
                    col.calculateLateral(pos);
                    execCount++;
                }

            }pos.setY(oldY);

            // Lifts under 0.1 snap the position directly. Larger ones become upward speed: a 0.5
            // step with climbSpeed 6 adds 3 to vy, which was zeroed just before.
            if(wantendClimb < .1f) { //ignore stair climbing
                pos.setY(pos.getY() + wantendClimb);
            }else {
                velocity.setY(velocity.getY() + climbSpeed * wantendClimb);
            }




        }
        // The position advances by velocity over deltaTime and is then written back to the
        // transform.
        pos.addLocal(velocity, deltaTime);
        gameObject.transform.setPosition(pos);
    }

    static{
        // The registration runs once when the class loads and lists the component under the
        // "Voxel" menu.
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
    public VoxelPhysics() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * The copy takes the settings and a cloned velocity. It starts with no colliders and apGravity
     * at 0, so colliders must be added again.
     */
    @Override
    public Component clone() {
        VoxelPhysics physics=new VoxelPhysics();
        physics.gravity=gravity;
        physics.maxGravitySpeed=maxGravitySpeed;
        physics.maxClimbHeight=maxClimbHeight;
        physics.climbSpeed=climbSpeed;
        physics.velocity=velocity.clone();
        return physics;
    }

    @Override
    public Type getType() {
        return Type.VoxelPhysics;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The runtime wrapper is created once and cached in run; setRuntime can replace it.
        return run==null ? run=new JAVARuntime.VoxelPhysics(this) : run;
    }

    @JRTExternalMethod
    public Vector3 getVelocity() {
        return velocity;
    }

    @JRTExternalMethod
    public void setVelocity(Vector3 velocity) {
        if(velocity==null)throw new NullPointerException("velocity can't be null");
        // The caller's vector is kept as given, not copied.
        this.velocity = velocity;
    }

    @JRTExternalMethod
    public float getGravity() {
        return gravity;
    }

    @JRTExternalMethod
    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    @JRTExternalMethod
    public float getMaxGravitySpeed() {
        return maxGravitySpeed;
    }

    @JRTExternalMethod
    public void setMaxGravitySpeed(float maxGravitySpeed) {
        this.maxGravitySpeed = maxGravitySpeed;
    }

    @JRTExternalMethod
    public float getMaxClimbHeight() {
        return maxClimbHeight;
    }

    @JRTExternalMethod
    public void setMaxClimbHeight(float maxClimbHeight) {
        // Zero is accepted; with a limit of 0 the climb limit becomes 0.01, so nearly any bottom
        // overlap falls back to the fractional rule.
        if(maxClimbHeight < 0)throw new IllegalArgumentException("maxClimbHeight can't be < 0");
        this.maxClimbHeight = maxClimbHeight;
    }

    @JRTExternalMethod
    public float getClimbSpeed() {
        return climbSpeed;
    }

    @JRTExternalMethod
    public void setClimbSpeed(float climbSpeed) {
        this.climbSpeed = climbSpeed;
    }

    /**
     * Each side penetration pushes pos the opposite way on X or Z. Velocity on that axis is zeroed
     * only if it points into the wall: midLeft 0.2 with vx -3 moves x by +0.2 and sets vx to 0,
     * while a positive vx is kept.
     */
    private void executeLateralCollision(Vector3 pos, Penetrations penetrations) {

        if(penetrations.midLeft>0){
            pos.setX(pos.getX()+penetrations.midLeft);
            if(velocity.getX()<0)
                velocity.setX(0);
        }
        if(penetrations.midRight>0){
            pos.setX(pos.getX()-penetrations.midRight);
            if(velocity.getX()>0)
                velocity.setX(0);
        }


        if(penetrations.midFront>0){
            pos.setZ(pos.getZ()+penetrations.midFront);
            if(velocity.getZ()<0)
                velocity.setZ(0);
        }
        if(penetrations.midBack>0){
            pos.setZ(pos.getZ()-penetrations.midBack);
            if(velocity.getZ()>0)
                velocity.setZ(0);
        }
    }

    public void addCollider(VoxelCollider col){
        // Null is ignored, and a collider added twice is stored twice.
        if(col!=null)
            colliders.add(col);
    }
    public void removeCollider(VoxelCollider col){
        // List.remove drops only the first matching entry.
        if(col!=null)
            colliders.remove(col);
    }
}
