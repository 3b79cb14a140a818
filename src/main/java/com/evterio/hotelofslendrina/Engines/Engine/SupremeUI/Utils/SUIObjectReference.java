/*
 * Object reference that also caches the SUIRect component of the referenced game object.
 * searchUIRect refreshes the reference and drops the cache when the object has changed. It then
 * looks the component up again only when the cache is empty.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.ObjectReference;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class SUIObjectReference extends ObjectReference implements Serializable
{
    /**
     * Cached component, rechecked against getObject on every search.
     */
    private SUIRect rect;

    public SUIObjectReference()
    {
    }

    public SUIObjectReference(OHString guid)
    {
        super(guid);
    }

    public SUIObjectReference(OHString guid, GameObject obj)
    {
        super(guid, obj);
    }

    public SUIRect searchUIRect()
    {
        // update runs first so that the cache check below compares against the current getObject.
        update();

        if (rect != null && rect.gameObject != getObject())
        {
            rect = null;
        }

        if (rect == null)
        {
            // Stays null if the object has no SUIRect, so the next call searches again.
            rect = (SUIRect) getObject().findComponent(Component.Type.SUIRect);
        }

        return rect;
    }

    @Override
    public SUIObjectReference clone()
    {
        // Copies only the guid; the copy starts with no cached rect.
        return new SUIObjectReference(guid);
    }
}
