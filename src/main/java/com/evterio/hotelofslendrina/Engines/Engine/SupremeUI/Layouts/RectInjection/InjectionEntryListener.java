/*
 * Callback for an entry that only needs to be told to refresh.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection;

public interface InjectionEntryListener {
    void refresh();
}
