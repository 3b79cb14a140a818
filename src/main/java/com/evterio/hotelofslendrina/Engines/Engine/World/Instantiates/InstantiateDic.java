/*
 * Carries either a game object with its parent, plus an insertion index when the three-argument
 * constructor is used, or a single InstantiateObj; turnGarbage releases all of them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class InstantiateDic {
    public GameObject gameObject, parent;
    public int index;
    /**
     * Only the index constructor sets this to true; the other two leave it false and index stays
     * 0.
     */
    public boolean useIndex;

    public InstantiateObj instantiateObj;

    public InstantiateDic(GameObject gameObject, GameObject parent){
        this.gameObject = gameObject;
        this.parent = parent;
        this.useIndex = false;
    }

    public InstantiateDic(GameObject gameObject, GameObject parent, int index){
        this.gameObject = gameObject;
        this.parent = parent;
        this.index = index;
        this.useIndex = true;
    }

    public InstantiateDic(InstantiateObj instantiateObj){
        this.instantiateObj = instantiateObj;
    }

    /**
     * Calls turnGarbage on the parent as well as on the object, then drops all three references.
     */
    public void turnGarbage(){
        if(this.gameObject != null){
            this.gameObject.turnGarbage();
        }

        this.gameObject = null;

        if(this.parent != null){
            this.parent.turnGarbage();
        }
        this.parent = null;
        instantiateObj = null;
    }

}
