/*
 * Refers to a GameObject by its unique GUID, which is the only exposed field and so the part that
 * Gson persists. The live object is resolved lazily from WorldController.loadedWorld by update.
 * update is called by searchComp and, when no object is held yet, by hasObject. Lookups are capped
 * per assigned object. searchComp also caches one component of the resolved object. clone copies
 * only the GUID, so a copy resolves its own object on first use.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIViewIDUtils;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldUtils;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class ObjectReference implements Serializable {
    @Expose
    public OHString guid = null;
    private GameObject object;

    public ObjectReference() {
    }

    public ObjectReference(GameObject object) {
        set(object);
    }

    public ObjectReference(OHString guid) {
        this.guid = guid;
    }

    public ObjectReference(OHString guid, GameObject object) {
        this.guid = guid;
        this.object = object;
    }

    /**
     * Counts world lookups made since the last set call. For example, a GUID that is absent from
     * the world is searched on the first three update calls, and the fourth call no longer
     * searches.
     */
    private int searchCount=0;
    private Component lastComp;
    private transient Component.Type lastCompType;
    public void update() {
        // A missing or empty GUID always drops any held object, even one that was assigned
        // directly through the constructor.
        if(guid == null || guid.isEmpty()) object = null;
        // Searches only when nothing is held yet, so an object that is already resolved costs
        // nothing on later calls.
        if (object == null && searchCount < 3 && guid != null && !guid.isEmpty()) {
            object = WorldUtils.findObjectWithUniqueGUID(guid, WorldController.loadedWorld);
            searchCount++;
        }
    }

    public void set(GameObject object) {
        if (this.object != object) {
            this.object = object;
            if (object != null) {
                // The GUID is cloned, so later changes to the object's own GUID string do not
                // alter this reference.
                guid = object.getGuid().getUniqueGUID().clone();
            }else{
                guid = null;
            }
            // A new target gets a fresh budget of three lookups; assigning the same object again
            // changes nothing.
            searchCount = 0;
        }
    }

    public OHString getGuid() {
        return guid;
    }

    public void setGuid(OHString guid) {
        this.guid = guid;
    }

    public GameObject getObject() {
        return object;
    }

    /**
     * Keeps the last found component and reuses it while it still belongs to the current object
     * and was found for the same componentType.
     * The unchecked cast fails at the caller if T does not match componentType.
     */
    public <T extends Component> T searchComp(Component.Type componentType) {
        update();
        if (getObject() != null) {
            if (lastComp != null) {
                // The cached component is dropped if the reference now points at another object or
                // a different type is requested, so the cache never returns a component of the
                // wrong object or type.
                if (lastComp.gameObject != getObject() || lastCompType != componentType) {
                    lastComp = null;
                }
            }
            if (lastComp == null) {
                lastComp = getObject().findComponent(componentType);
                lastCompType = componentType;
            }
            return (T) lastComp;
        }
        return null;
    }

    public int getViewID(){
        return SUIViewIDUtils.determineViewID(object);
    }

    @Override
    public ObjectReference clone(){
        // Only the GUID is copied; the resolved object, the lookup count and the cached component
        // all start empty in the copy.
        return new ObjectReference(OHString.clone(guid));
    }

    public static ObjectReference clone(ObjectReference reference){
        if(reference!=null)
            return reference.clone();
        return null;
    }

    /**
     * Tries one lookup only when nothing is held, so it can turn true later in the same world.
     */
    public boolean hasObject() {
        if (getObject() == null) {
            update();
        }
        return getObject() != null;
    }
}
