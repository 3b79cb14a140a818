/*
 * Callback contract that pairs a horizontal constraint target with a GameObject. The implementer
 * exposes the current target and object through the getters and receives changes to either through
 * onConstraintChanged and onObjectChange; refresh takes no arguments.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Interfaces;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface HorizontalDualConstraintEntryListener {

    public void refresh();

    public SUIConstraintInjection.HorizontalConstraintTarget getConstraint();

    public GameObject getCurrentObject();

    public void onConstraintChanged(SUIConstraintInjection.HorizontalConstraintTarget selectedValue);

    public void onObjectChange(GameObject selectedObject);

}
