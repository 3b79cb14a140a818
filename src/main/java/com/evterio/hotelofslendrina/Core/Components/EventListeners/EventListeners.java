/*
 * isEditor always returns false.
 */
package com.evterio.hotelofslendrina.Core.Components.EventListeners;

public class EventListeners {

    public static boolean isEditor() {
        return false;
    }
}
