/*
 * Success carries the created runtime component and its class; failure carries only a message
 * text.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces;

import JAVARuntime.Component;

/**
 * Answer of JCompiler.trySearchClassHasComponent: either the new component and its class, or an
 * error text.
 */
public interface SearchListener {
    void resultComponent(Component component, Class classAddress);

    void onError(String error);
}
