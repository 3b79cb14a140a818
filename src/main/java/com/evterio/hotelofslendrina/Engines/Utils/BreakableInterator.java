/*
 * Per-index callback with separate null and non-null handlers, each returning a boolean.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

public interface BreakableInterator
{
    boolean onNull(int index);
    boolean onObject(Object object, int index);
}
