/*
 * Base DualEntryListener that restricts units to fixed sizes: allow accepts Pixel and DIP and
 * rejects the three layout-driven units. Every other method throws RuntimeException, so subclasses
 * must override the refresh, value and unit methods before the listener is used.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.DualEntryListener;

public class SimpleUnitDualEntry implements DualEntryListener
{
    @Override
    public void refresh()
    {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public void onValueChanged(int value)
    {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public int getCurrentValue()
    {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public void onUnitChanged(SUIUnit.UnitType value)
    {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public SUIUnit.UnitType getCurrentUnit()
    {
        throw new RuntimeException("Override this method!");
    }

    /**
     * The rejected units are exactly the ones SUIUnit.getPixels throws for. A null unit falls
     * through every check and is allowed.
     */
    @Override
    public boolean allow(SUIUnit.UnitType unitType)
    {
        if (unitType == SUIUnit.UnitType.MatchParent)
        {
            return false;
        }

        if (unitType == SUIUnit.UnitType.WrapContent)
        {
            return false;
        }

        if (unitType == SUIUnit.UnitType.MatchConstraint)
        {
            return false;
        }

        return true;
    }
}
