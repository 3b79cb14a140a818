/*
 * Callback for a unit-type picker entry: it filters allowed units, reports the selection and
 * refreshes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;

public interface UnitTypeEntryListener {
    boolean allow(SUIUnit.UnitType type);
    void refresh();
    void onSelected(SUIUnit.UnitType type);
}
