/*
 * Hooks that add a component, reporting success, and show titled messages.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

public interface RequireCallbacks {
    boolean addComponent(final Component component);

    void showMessage(String title, String description);
}
