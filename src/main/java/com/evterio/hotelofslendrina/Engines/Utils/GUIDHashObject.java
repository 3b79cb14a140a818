/*
 * Each instance fixes its hash once, from the string StringUtils.randomUUID returns at creation,
 * and both hash methods return it.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

public class GUIDHashObject
{
    private final int HASH = StringUtils.randomUUID().hashCode();
    @Override
    public int hashCode()
    {
        return HASH;
    }

    public int internalHashCode()
    {
        return HASH;
    }
}
