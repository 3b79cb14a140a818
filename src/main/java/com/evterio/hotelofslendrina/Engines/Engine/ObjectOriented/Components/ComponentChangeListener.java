/*
 * Callback pair told which Component was added or removed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

public interface ComponentChangeListener {
    void onAdded(final Component component);

    void onRemoved(final Component component);
}
