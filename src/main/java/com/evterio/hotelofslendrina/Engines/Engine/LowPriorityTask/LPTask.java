/*
 * Callback interface with one method, lpExecute, which takes and returns nothing.
 */
package com.evterio.hotelofslendrina.Engines.Engine.LowPriorityTask;

public interface LPTask {
    void lpExecute();
}
