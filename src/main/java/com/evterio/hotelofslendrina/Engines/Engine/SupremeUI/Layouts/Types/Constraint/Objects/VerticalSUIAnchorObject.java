/*
 * Holds a vertical anchor: the guid and game object reference from SUIAnchorObject, plus the
 * vertical constraint target it pins to. This mirrors the horizontal anchor, but its target comes
 * from the vertical target enum, which starts as Unfixed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class VerticalSUIAnchorObject extends SUIAnchorObject implements Serializable {
    /**
     * Gson's Expose marks this for serialization when only exposed fields are written. It is
     * public as well as having a getter and setter.
     */
    @Expose
    public SUIConstraintInjection.VerticalConstraintTarget constraintTarget = SUIConstraintInjection.VerticalConstraintTarget.Unfixed;

    public VerticalSUIAnchorObject() { }

    public VerticalSUIAnchorObject(SUIConstraintInjection.VerticalConstraintTarget constraintTarget, OHString guid, GameObject gameObject) {
        super(guid, gameObject);
        this.constraintTarget = constraintTarget;
    }

    @Override
    public void update() {
        super.update();
    }

    public SUIConstraintInjection.VerticalConstraintTarget getConstraintTarget() {
        return constraintTarget;
    }

    public void setConstraintTarget(SUIConstraintInjection.VerticalConstraintTarget constraintTarget) {
        this.constraintTarget = constraintTarget;
    }

    @Override
    public VerticalSUIAnchorObject clone() {
        return new VerticalSUIAnchorObject(constraintTarget,  guid, getObject());
    }
}
