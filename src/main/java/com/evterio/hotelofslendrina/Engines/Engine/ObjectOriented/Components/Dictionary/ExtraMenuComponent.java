/*
 * Factory paired with a menu title, building a preset component for a given new object;
 * getExtraMenu returns these.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * A menu entry that creates a preset instance of a component for a new object.
 */
public interface ExtraMenuComponent {
    Component newInstance(GameObject newGameObject);

    String getTittle();
}
