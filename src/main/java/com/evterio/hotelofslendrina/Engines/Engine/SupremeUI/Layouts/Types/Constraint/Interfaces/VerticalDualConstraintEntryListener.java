/*
 * Callback contract that pairs a vertical constraint target with a GameObject. The implementer
 * exposes the current target through getConstraint and the object through getCurrntObject, and
 * receives changes through onConstraintChanged and onObjectChange.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Interfaces;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface VerticalDualConstraintEntryListener {

    public void refresh();

    public SUIConstraintInjection.VerticalConstraintTarget getConstraint();

    public GameObject getCurrntObject();

    public void onConstraintChanged(SUIConstraintInjection.VerticalConstraintTarget selectedValue);

    public void onObjectChange(GameObject selectedObject);

}
