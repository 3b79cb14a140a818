package com.evterio.hotelofslendrina.Engines.Utils;

/**
 * Null elements go to onNull, not onObject; both must supply the returned object.
 */
public interface ReturnableInterator
{
    /**
     * Called when the iterated object is null.
     * @param index index of the element
     * @return You must return object
     */
    Object onNull(int index);

    /**
     * Called with the iterated object.
     * @return You must return object
     */
    Object onObject(Object obj, int index);
}
