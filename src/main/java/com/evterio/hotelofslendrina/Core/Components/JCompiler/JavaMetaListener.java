/*
 * Single-method callback interface; onCompileFinish takes no arguments and returns nothing.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

public interface JavaMetaListener {
	public void onCompileFinish();
}
