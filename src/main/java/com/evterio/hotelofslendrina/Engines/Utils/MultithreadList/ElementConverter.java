/*
 * Functional interface mapping one value of type R to a value of type S, usable as a lambda.
 */
package com.evterio.hotelofslendrina.Engines.Utils.MultithreadList;

@FunctionalInterface
public interface ElementConverter<R, S> {
    public S apply(R element);
}
