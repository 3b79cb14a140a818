/*
 * Predicate that tells ListRemover.removeFiltered whether to remove an element.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ListUtils;

public interface RemoveFilter<T> {

    boolean remove(T object);

}
