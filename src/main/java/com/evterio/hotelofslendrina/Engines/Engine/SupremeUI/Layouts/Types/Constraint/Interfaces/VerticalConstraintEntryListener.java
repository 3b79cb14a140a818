/*
 * Callback contract for picking a single vertical constraint target: onSelected receives the
 * chosen value, and refresh is a separate no-argument notification.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Interfaces;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface VerticalConstraintEntryListener {
    void refresh();

    void onSelected(SUIConstraintInjection.VerticalConstraintTarget selectedValue);
}
