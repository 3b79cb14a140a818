/*
 * Contract for an entry that pairs an integer value with a unit type: it filters allowed units,
 * reports changes to either one, exposes both and refreshes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;

public interface DualEntryListener {
    public boolean allow(SUIUnit.UnitType type);
    public void refresh();
    public void onValueChanged(int newValue);
    public void onUnitChanged(SUIUnit.UnitType newValue);
    public int getCurrentValue();
    public SUIUnit.UnitType getCurrentUnit();
}
