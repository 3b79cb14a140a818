/*
 * Single-method callback interface whose saveProject takes no arguments and returns nothing.
 */
package com.evterio.hotelofslendrina.Core.Listeners;

public interface SaveProject {
    void saveProject();
}
