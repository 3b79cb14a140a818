/*
 * Contract for callbacks that are run repeatedly with a float time step.
 */
package com.evterio.hotelofslendrina.Engines.Engine.FixedFraming;

public interface FixedFrameListener {
	public void repeat(float delta);
}
