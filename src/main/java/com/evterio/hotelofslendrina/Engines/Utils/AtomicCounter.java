/*
 * Wraps an AtomicInteger so one shared count can be set, raised by one or by a given amount, and
 * read from several threads without extra locking.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicCounter
{
    private final AtomicInteger integer = new AtomicInteger();

    public AtomicCounter() {}

    public AtomicCounter(int initialValue)
    {
        integer.set(initialValue);
    }

    public void increment()
    {
        integer.getAndIncrement();
    }

    public void increment(int incrementBy)
    {
        integer.addAndGet(incrementBy);
    }

    public void set(int value)
    {
        integer.set(value);
    }

    public int value()
    {
        return integer.get();
    }
}
