/*
 * Casts a ray forward from its game object every frame while the game runs unpaused, and keeps the
 * latest hit for scripts to query. update fills the reused origin and direction vectors from the
 * transform. It then sets the ray's length from distance, or to 0 when infinity is on, and stores
 * the result of tracing colliders. The hit getters read fields of that stored result and return
 * null when there is none.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Prototyping;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Laser;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.RayDirection;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class LaserCasting extends Component {
    public static String SERIALIZED_NAME = "LaserCasting";
    public static Class SERIALIZED_CLASS_TYPE = LaserCasting.class;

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
     * Result of the latest trace. It is null before the first running update or whenever the trace
     * returns null, and it is kept unchanged while the game is stopped or paused.
     */
    private LaserHit laserHit;


    JAVARuntime.Component run;

    @Expose
    private boolean infinity = false;
    @Expose
    private float distance;



    private final Laser laser = new Laser();

    private final Vector3 laserOrigin = new Vector3();
    private final Vector3 laserDirection = new Vector3();
    /**
     * The ray is built once around these two vectors and never rebuilt; update refills the vectors
     * in place each frame.
     */
    private final RayDirection rayDirection = new RayDirection(laserOrigin, laserDirection);
    private final Ray ray = new Ray(rayDirection);

    public LaserCasting() {
        super(SERIALIZED_NAME);
    }

    public LaserCasting(float distance, boolean infinity) {
        super(SERIALIZED_NAME);
        this.distance = distance;
        this.infinity = infinity;
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        if (GameController.isRunningExcludePaused()) {
            gameObject.transform.getGlobalPosition(laserOrigin);
            gameObject.transform.forward(laserDirection);
            // With infinity on, the ray gets a distance of 0; otherwise it gets the configured
            // distance.
            ray.distance = infinity ? 0 : distance;
            laserHit = laser.traceColliders(ray);

        }
    }

    @Override
    public String getTittle() {
        return "LaserCasting";
    }

    @Override
    public Component clone() {
        // Copies the two settings only; the copy has no hit until its own first trace.
        return new LaserCasting(distance, infinity);
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;

    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        return run == null ? (run = new JAVARuntime.LaserCasting(this)) : run;
    }

    @Override
    public Type getType() {
        return Type.LaserCasting;
    }

    @JRTExternalMethod
    public float getDistance() {
        return distance;
    }

    @JRTExternalMethod
    public void setDistance(float distance) {
        this.distance = distance;
    }

    @JRTExternalMethod
    public boolean isInfinity() {
        return infinity;
    }

    @JRTExternalMethod
    public void setInfinity(boolean infinity) {
        this.infinity = infinity;
    }

    @JRTExternalMethod
    public GameObject getHitObject() {
        // Each hit getter returns null when no hit is stored, so callers must check the result
        // before using it.
        return laserHit != null ? laserHit.gameObject : null;
    }

    @JRTExternalMethod
    public Vector3 getHitPoint() {
        // Returns the hit's own vector directly; no copy is made here.
        return laserHit != null ? laserHit.point : null;
    }

    @JRTExternalMethod
    public Vector3 getHitFaceNormal() {
        return laserHit != null ? laserHit.faceNormal : null;
    }

    @JRTExternalMethod
    public Vector2 getHitUVCoord() {
        return laserHit != null ? laserHit.uvCoord : null;
    }
}
