/*
 * Callback that returns the value sampled at a point, used by CPUGaussianBlur.
 */
package com.evterio.hotelofslendrina.Engines.Utils.CPUGaussianBlur;

public interface BlurListener {

    float getValue(float x, float y);

}
