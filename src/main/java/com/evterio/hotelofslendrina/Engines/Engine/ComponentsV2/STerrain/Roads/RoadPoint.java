/*
 * Registers a road-point component under "RoadPoint" in the "Scenario" menu and computes points a
 * quarter of the way from this object's position toward a neighbour's position. Scripts request
 * subdivision through two methods that only raise flags. Both calculations share one reused result
 * vector, so each call overwrites the vector returned by the previous call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Roads;

import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class RoadPoint extends Component {

    public static final String   SERIALIZED_NAME  = "RoadPoint";
    public static final Class<?> SERIALIZED_CLASS_TYPE = RoadPoint.class;

    static {
        // Runs once, when the class loads, so the component is listed before any instance exists.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class<?> getClassType() { return SERIALIZED_CLASS_TYPE; }

            @Override
            public String getSerializedName() { return SERIALIZED_NAME; }

            @Override
            public String getDisplayMenu() { return "Scenario"; }
        });
    }

    /**
     * Only the methods below set these flags, and nothing in this class clears them.
     */
    public boolean scheduleSubdivideBackward = false;
    public boolean scheduleSubdivideForward = false;

    public RoadPoint() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate( GameObject gameObject, boolean isEditorComponentsUpdate ) {
        super.parallelUpdate(gameObject, isEditorComponentsUpdate);
    }

    /**
     * Scratch vectors reused to avoid allocation; callers receive p itself and must copy it before
     * calling either calculation again.
     */
    private final Vector3 p = new Vector3();
    private final Vector3 tmp = new Vector3();

    /**
     * Result is position plus a quarter of the offset to frontPoint: at (0,0,0) with frontPoint at
     * (4,0,8), tmp becomes (1,0,2) and so does p.
     */
    public Vector3 calculateReversePoint( GameObject frontPoint ) {
        final Vector3 p1 = this.gameObject.transform.getPosition();
        this.p.set(p1);
        final Vector3 pref2 = frontPoint.transform.getPosition();
        this.tmp.set(pref2);
        this.tmp.subLocal(this.p);
        this.tmp.mulLocal(0.25f);
        this.p.addLocal(this.tmp);

        return this.p;
    }

    /**
     * Uses the same formula as calculateReversePoint, only toward backPoint.
     */
    public Vector3 calculateForwardPoint( GameObject backPoint ) {
        final Vector3 p1 = this.gameObject.transform.getPosition();
        this.p.set(p1);
        final Vector3 pref2 = backPoint.transform.getPosition();
        this.tmp.set(pref2);
        this.tmp.subLocal(this.p);
        this.tmp.mulLocal(0.25f);
        this.p.addLocal(this.tmp);

        return this.p;
    }

    @Override
    public Component clone() {
        // The copy starts with both flags false; no state is carried over.
        return new RoadPoint();
    }

    @Override
    public Type getType() { return Type.RoadPoint; }

    @Override
    public String getTittle() { return SERIALIZED_NAME; }

    @JRTExternalMethod
    public void scheduleSubdivideBackward() {
        this.scheduleSubdivideBackward = true;
    }

    @JRTExternalMethod
    public void scheduleSubdivideForward() {
        this.scheduleSubdivideForward = true;
    }

    JAVARuntime.Component run;

    @Override
    public void setRuntime( JAVARuntime.Component run ) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Builds the wrapper on first use and caches it, unless setRuntime already supplied one.
        return this.run == null ? this.run = new JAVARuntime.RoadPoint(this) : this.run;
    }

}
