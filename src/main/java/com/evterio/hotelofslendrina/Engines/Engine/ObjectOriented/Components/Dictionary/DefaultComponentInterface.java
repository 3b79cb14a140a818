/*
 * Abstract description of one registrable component class. ComponentDictionary finds it by
 * getSerializedName and compares getClassType by identity.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary;

import java.util.List;

/**
 * A component class as the ComponentDictionary knows it: its class, the name it is saved under and
 * the menu it is listed in.
 */
public abstract class DefaultComponentInterface {
    public abstract Class getClassType();

    public abstract String getSerializedName();

    public abstract String getDisplayMenu();

    /**
     * Extra menu entries that create the component preset in some way; none by default.
     */
    public List<ExtraMenuComponent> getExtraMenu() {
        // Null rather than an empty list, so callers must check for it.
        return null;
    }
}
