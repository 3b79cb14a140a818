package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

/**
 * Declares only an empty public constructor, with no state or methods.
 */
public class SUIEntryUtils
{
    public SUIEntryUtils()
    {
    }
}
