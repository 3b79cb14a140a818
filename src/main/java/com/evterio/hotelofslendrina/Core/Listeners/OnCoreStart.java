/*
 * Single-method callback interface whose onCoreStart takes no arguments and returns nothing.
 */
package com.evterio.hotelofslendrina.Core.Listeners;

public interface OnCoreStart {
    void onCoreStart();
}
