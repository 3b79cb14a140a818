/*
 * Single-method callback that receives the new open state as a boolean.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

public interface OpenCloseListener {

    public void onChange(boolean open);
}
