/*
 * Wraps a listener in a WeakReference so that registering it does not keep it from being
 * collected. validate and weakTest both report whether the listener is still present, and get
 * returns it or null.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents;

import java.lang.ref.WeakReference;

public class SUIEventReference {

    public WeakReference<SUIInputListener> weakReference = null;

    public SUIEventReference(SUIInputListener utils) {

        this.weakReference = new WeakReference<>(utils);
    }

    public boolean validate(){

       return this.weakReference.get() !=null;
    }

    public boolean weakTest(){

        return this.weakReference.get() !=null;
    }

    public SUIInputListener get(){

        return this.weakReference.get();
    }
}
