/*
 * Holds a horizontal anchor: a reference by guid and game object, inherited from SUIAnchorObject,
 * paired with the horizontal constraint target it pins to. The target is the only state added
 * here. It starts as Unfixed and is carried into clones.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class HorizontalSUIAnchorObject extends SUIAnchorObject implements Serializable {
    /**
     * Marked with Gson's Expose, so the target is written when only exposed fields are serialized.
     * It is also public, so callers can set it without the setter.
     */
    @Expose
    public SUIConstraintInjection.HorizontalConstraintTarget constraintTarget = SUIConstraintInjection.HorizontalConstraintTarget.Unfixed;

    public HorizontalSUIAnchorObject() { }

    public HorizontalSUIAnchorObject(SUIConstraintInjection.HorizontalConstraintTarget constraintTarget, OHString guid, GameObject gameObject) {
        super(guid, gameObject);
        this.constraintTarget = constraintTarget;
    }

    @Override
    public void update() {
        super.update();
    }

    public SUIConstraintInjection.HorizontalConstraintTarget getConstraintTarget() {
        return constraintTarget;
    }

    public void setConstraintTarget(SUIConstraintInjection.HorizontalConstraintTarget constraintTarget) {
        this.constraintTarget = constraintTarget;
    }

    @Override
    public HorizontalSUIAnchorObject clone() {
        return new HorizontalSUIAnchorObject(constraintTarget,  guid, getObject());
    }
}
