/*
 * Default requirement policy: nothing is required, and every list is allowed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

import java.util.List;

public class ComponentRequired {
    public boolean require() {
        return false;
    }

    /**
     * Ignores its lists and callbacks and always reports success.
     */
    public boolean attach(final List<Component> components, final List<Component> appendComponents, final RequireCallbacks requireCallbacks) {
        return true;
    }

    public boolean isAllowed(final List<Component> components) {
        return true;
    }

    public boolean isRequired(final Component component) {
        return false;
    }
}
