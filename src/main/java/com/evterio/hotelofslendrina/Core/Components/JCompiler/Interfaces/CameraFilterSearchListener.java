/*
 * A callback pair: success carries the created filter and the class it came from, and onError
 * carries only a message.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces;

import JAVARuntime.CameraFilter;

/**
 * Answer of JCompiler.trySearchClassHasCameraFilter: either the new filter and its class, or an
 * error text.
 */
public interface CameraFilterSearchListener {
    void resultComponent(CameraFilter filter, Class classAddress);

    void onError(String error);
}
