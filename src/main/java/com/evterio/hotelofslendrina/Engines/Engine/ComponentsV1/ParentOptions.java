/*
 * Deprecated version 1 parenting option. Its only persisted setting says whether a child ignores
 * its parent's transform; its lifecycle methods do nothing.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

@Deprecated
public class ParentOptions implements Serializable, ComponentInterface {
    /**
     * Defaults to true, so an entry saved without this flag ignores the parent transform.
     */
    @Expose
    public boolean ignoreParentTransform=true;
    /**
     * Transient, so neither Java serialization nor Gson's default settings write the owning
     * object.
     */
    public transient GameObject gameObject;

    public ParentOptions(){
    }

    @Override
    public void update(Engine engine, Context context) {

    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public void turnGarbage(Engine engine, Context context) {

    }

    @Override
    public void disableComponent(Engine engine, Context context) {

    }
}
