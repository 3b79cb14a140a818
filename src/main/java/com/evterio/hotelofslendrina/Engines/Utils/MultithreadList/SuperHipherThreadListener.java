/*
 * Callback interface that receives one element of type T and returns nothing.
 */
package com.evterio.hotelofslendrina.Engines.Utils.MultithreadList;

public interface SuperHipherThreadListener<T> {
    void execute(T element);
}
