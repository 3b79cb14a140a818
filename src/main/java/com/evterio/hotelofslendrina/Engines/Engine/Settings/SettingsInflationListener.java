/*
 * Single-method callback interface: implementers supply refresh, which takes nothing and returns
 * nothing.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings;

public interface SettingsInflationListener {
    void refresh();
}
