/*
 * Holds a ModelRenderer through a WeakReference, so it does not keep the renderer alive; validate
 * and weakTest both report whether it has been collected, and get returns null once it has.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer;

import java.lang.ref.WeakReference;

public class ModelLinkReference {
    private final WeakReference<ModelRenderer> weakMR;
    public ModelLinkReference(ModelRenderer modelRenderer){
        weakMR = new WeakReference<>(modelRenderer);
    }
    public boolean validate(){
        return weakMR.get() != null;
    }
    public boolean weakTest(){
        return !(weakMR.get() == null);
    }
    public ModelRenderer get(){
        return weakMR.get();
    }
}
