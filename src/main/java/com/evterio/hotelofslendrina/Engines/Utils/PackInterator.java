package com.evterio.hotelofslendrina.Engines.Utils;

/**
 * Like Interator, but each index delivers a pair of objects.
 */
public interface PackInterator
{
    void onNull(int index);
    void onObject(Object first, Object second, int index);
}
