/*
 * Callback contract for an inspector that edits an object reference: refresh and change
 * notification, plus a filter deciding which GameObjects may be chosen.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface ObjectReferenceInspectorListener {
    void refresh();
    void onObjectChanged();
    boolean filterObject(GameObject object);
}
