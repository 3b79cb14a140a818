/*
 * Represents a named label with a generated identifier and a runtime list of game objects that
 * carry it. Only the identifier and name are marked @Expose, so a Gson instance that honours that
 * annotation persists them while the object list stays in memory only. Callers iterate the objects
 * through the count and index accessors rather than the list itself. The sync variants hold the
 * list's monitor for the length of one read.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TagSystem;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Tag {

    /**
     * Every new Tag gets a fresh random identifier, including one built by the no-argument
     * constructor.
     */
    @Expose private final OHString guid = new OHString(StringUtils.randomUUID());
    @Expose private OHString name;

    private final List<GameObject> activeObjects = new ArrayList<>();

    /**
     * Leaves name null, so getName returns null until setName is called.
     */
    public Tag (){
    }

    public Tag (OHString name){
        this.name = name;
    }

    public Tag (String name){
        this.name = new OHString(name);
    }

    public OHString getGuid(){
        return guid;
    }

    public OHString getName(){
        return name;
    }

    public void setName(OHString name){
        this.name = name;
    }

    public void setName(String name){
        this.name = new OHString(name);
    }

    public void addObject(GameObject gameObject){
        if (gameObject == null)
            throw new NullPointerException("gameObject can't be null");

        // Duplicates are allowed; adding the same object twice stores two entries.
        activeObjects.add(gameObject);
    }

    public void removeObject(GameObject gameObject){
        if (gameObject == null)
            throw new NullPointerException("gameObject can't be null");

        // Removes only the first equal entry and does nothing when the object is absent.
        activeObjects.remove(gameObject);
    }

    public int objectCount(){
        return activeObjects.size();
    }

    /**
     * The index must be in the range 0 to objectCount() - 1, or the list throws.
     */
    public GameObject objectAt(int x){
        return activeObjects.get(x);
    }

    /**
     * The lock covers only this single read; addObject and removeObject do not take it.
     */
    public int syncObjectCount(){
        synchronized (activeObjects){
            return activeObjects.size();
        }
    }

    public GameObject syncObjectAt(int x){
        synchronized (activeObjects){
            return activeObjects.get(x);
        }
    }

    public boolean syncContains(GameObject object){
        synchronized (activeObjects){
            return activeObjects.contains(object);
        }
    }

}
