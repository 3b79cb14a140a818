/*
 * Keeps three identifiers for a game object, each made by StringUtils.randomUUID the first time it
 * is read. Comparisons go through the getters, so comparing can itself create a missing
 * identifier, and clone shares only the duplicable one.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

/**
 * The identities of a GameObject. The unique GUID belongs to one object only and is made again for
 * a clone; the duplicable GUID is kept by clones, so a copy can be matched with its original; the
 * instance GUID is made for every object created at run time, saved or not.
 */
public class ObjectGUID {
    @Expose
    private OHString uniqueGUID;
    @Expose
    private OHString duplicableGUID;

    /**
     * Transient, so it is never written; each loaded or new object gets a fresh one on its first
     * comparison.
     */
    private transient OHString instanceGUID;

    /**
     * Made on first request, so the call alone is enough to give the object its GUID.
     */
    public OHString getUniqueGUID() {
        // A null or empty value is treated as unset and replaced.
        if (uniqueGUID == null || uniqueGUID.isEmpty())
            uniqueGUID = new OHString(StringUtils.randomUUID());
        return uniqueGUID;
    }

    public OHString getDuplicableGUID() {
        if (duplicableGUID == null || duplicableGUID.isEmpty())
            duplicableGUID = new OHString(StringUtils.randomUUID());
        return duplicableGUID;
    }

    private OHString getInstanceGUID() {
        if (instanceGUID == null)
            instanceGUID = new OHString(StringUtils.randomUUID());
        return instanceGUID;
    }

    public boolean compareUniqueGUID(OHString guid) {
        // A null argument returns false before the getter runs, so it never creates the GUID.
        return guid != null && getUniqueGUID().equals(guid);
    }

    public boolean compareDuplicableGUID(OHString guid) {
        return guid != null && getDuplicableGUID().equals(guid);
    }

    public boolean compareInstanceGUID(OHString guid) {
        return guid != null && getInstanceGUID().equals(guid);
    }

    /**
     * The copy keeps the duplicable GUID and gets new unique and instance GUIDs.
     */
    @Override
    public ObjectGUID clone() {
        ObjectGUID guid = new ObjectGUID();
        // Reading through the getter makes sure the original has a duplicable GUID first, so both
        // objects end up holding equal values; unique and instance stay null in the copy until
        // asked for.
        guid.duplicableGUID = OHString.clone(getDuplicableGUID());
        return guid;
    }
}
