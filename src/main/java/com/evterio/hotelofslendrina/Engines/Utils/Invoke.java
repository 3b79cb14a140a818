/*
 * Holds a public time-out value and InvokeListener, both set by its one constructor.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

public class Invoke
{
    public float timeOut = 1f;
    public InvokeListener invokeListener;

    public Invoke(float time, InvokeListener invokeListener)
    {
        this.timeOut = time;
        this.invokeListener = invokeListener;
    }

}
