/*
 * Declares a single query: whether the implementing controller is enabled.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

public interface PhysicsControllerMinimal {
    boolean isEnabled();
}
