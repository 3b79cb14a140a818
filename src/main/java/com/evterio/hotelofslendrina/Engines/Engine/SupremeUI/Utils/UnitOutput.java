/*
 * Mutable pair of a count and its unit. The setters return this so one instance can be reused and
 * chained.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

public class UnitOutput
{
    public int count;

    /**
     * Null until it is set; getPixels then throws NullPointerException.
     */
    public SUIUnit.UnitType unitType;

    public UnitOutput()
    {
    }

    public UnitOutput(int count, SUIUnit.UnitType unitType)
    {
        this.count = count;
        this.unitType = unitType;
    }

    public UnitOutput set(int count, SUIUnit.UnitType unitType)
    {
        this.count = count;
        this.unitType = unitType;

        return this;
    }

    public int getCount()
    {
        return count;
    }

    public UnitOutput setCount(int count)
    {
        this.count = count;

        return this;
    }

    public SUIUnit.UnitType getUnitType()
    {
        return unitType;
    }

    public UnitOutput setUnitType(SUIUnit.UnitType unitType)
    {
        this.unitType = unitType;

        return this;
    }

    /**
     * Delegates to SUIUnit.getPixels, so only Pixel and DIP convert. For example, 48 Pixel gives
     * 48, and MatchParent throws.
     */
    public int getPixels()
    {
        return SUIUnit.getPixels(count, unitType);
    }
}
