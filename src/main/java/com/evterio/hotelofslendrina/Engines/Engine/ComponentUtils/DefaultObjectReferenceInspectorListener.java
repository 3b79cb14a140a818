/*
 * No-op listener for object references: refresh and onObjectChanged do nothing, and filterObject
 * accepts every GameObject, so nothing is filtered out.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class DefaultObjectReferenceInspectorListener implements ObjectReferenceInspectorListener{
    @Override
    public void refresh() {

    }

    @Override
    public void onObjectChanged() {

    }

    @Override
    public boolean filterObject(GameObject object) {
        return true;
    }
}
