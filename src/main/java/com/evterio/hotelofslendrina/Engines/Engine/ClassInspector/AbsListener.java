/*
 * Gives both Listener callbacks empty bodies, so a subclass can override just one.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ClassInspector;

import java.lang.reflect.Field;

public class AbsListener implements Listener {
    @Override
    public void refreshInspector() {

    }

    @Override
    public void onValueChanged(Field field, Object instance, Class type) {

    }
}
