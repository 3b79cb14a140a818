/*
 * Per-index callback with separate handlers for null and non-null elements.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

public interface Interator
{
    void onNull(int index);
    void onObject(Object object, int index);
}
