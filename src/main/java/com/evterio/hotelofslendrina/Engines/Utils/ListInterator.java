/*
 * Calls onNull or onObject for each index of a list in order; the size is read on every pass, so
 * elements added during the walk are also visited.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import java.util.List;

/**
 * Walks a list by index, reading its size again at each step; null elements go to onNull.
 */
public class ListInterator {

    public void interate(List list, Interator interator) {
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object == null) {
                interator.onNull(i);
            } else {
                interator.onObject(object, i);
            }
        }
    }
}
