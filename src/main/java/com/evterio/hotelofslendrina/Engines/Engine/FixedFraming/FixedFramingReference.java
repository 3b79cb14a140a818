/*
 * Holds a FixedFraming through a weak reference, so this holder does not keep it reachable.
 * Callers check validate before calling get, because get can return null once the target is
 * collected.
 */
package com.evterio.hotelofslendrina.Engines.Engine.FixedFraming;

import java.lang.ref.WeakReference;

public class FixedFramingReference {
	public WeakReference<FixedFraming> weakReference = null;
	
	public FixedFramingReference(FixedFraming framing) {
		this.weakReference = new WeakReference<>(framing);
	}
	
	public boolean validate() {
		return (this.weakReference.get() != null);
	}
	
	public FixedFraming get() {
		return this.weakReference.get();
	}
}
