package com.evterio.hotelofslendrina.Engines.Utils.ListUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChunkedArrayListTest {

    /**
     * A copy holds the list's elements and no more, and changing it leaves the list as it was.
     */
    @Test
    public void copiesHoldOnlyTheElements() {
        ChunkedArrayList<String> list = new ChunkedArrayList<>(4);
        list.addAll(Arrays.asList("a", "b", "c"));
        list.remove("b");

        List<String> copy = new ArrayList<>(list);
        assertEquals(Arrays.asList("a", "c"), copy);
        Object[] array = list.toArray();
        assertEquals(2, array.length);
        array[0] = "z";
        assertEquals("a", list.get(0));
    }
}
