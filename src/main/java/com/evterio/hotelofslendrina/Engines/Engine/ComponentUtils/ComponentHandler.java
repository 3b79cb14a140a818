/*
 * Caches one component per handler so that repeated calls skip searching the object's components;
 * the cached component is checked against the requested object and type on every call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Keeps the component of a type found on an object, and searches again only once it has left
 * that object (or another object is asked for).
 */
public class ComponentHandler<T extends Component> {
    private Component component;

    /**
     * The unchecked cast fails at the caller if T does not match the type.
     */
    public T search(Component.Type type, GameObject gameObject) {
        if (gameObject == null) {
            component = null;
            return null;
        }
        // The cache is dropped when the component now belongs to another object or a different
        // type is asked for, for example Camera first and Light next.
        if (component != null && (component.gameObject != gameObject || component.getType() != type))
            component = null;
        // When findComponent finds nothing, null is cached, so the next call searches again.
        if (component == null)
            component = gameObject.findComponent(type);
        return (T) component;
    }
}
