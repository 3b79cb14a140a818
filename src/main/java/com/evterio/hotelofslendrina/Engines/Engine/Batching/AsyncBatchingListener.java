/*
 * A single-method callback whose onFinish takes and returns nothing.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

public interface AsyncBatchingListener {

    void onFinish();

}
