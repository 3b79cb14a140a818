/*
 * An edit reports the field, the object holding it and the field's type, which is enough to read
 * the new value back.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ClassInspector;

import java.lang.reflect.Field;

/**
 * Told when the inspector shows new values or one of them was edited.
 */
public interface Listener {
    void refreshInspector();

    void onValueChanged(Field field, Object instance, Class type);
}
