/*
 * Weak handle to a Material plus the file path copied when the reference is created, so the
 * registry can still find a collected reference's map key. Later changes to material.file do not
 * update it, and validate and weakTest run the same check.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import com.evterio.hotelofslendrina.Engines.Utils.GUIDHashObject;

import java.lang.ref.WeakReference;

public class MaterialReference extends GUIDHashObject{
    private WeakReference<Material> weak = null;
    private final String file;

    public MaterialReference(Material material){
        weak = new WeakReference<>(material);
        file = material.file;
    }
    public boolean validate(){
        return weak.get() != null;
    }
    public boolean weakTest(){
        return weak.get() != null;
    }
    public Material get(){
        return weak.get();
    }

    public String getFile() {
        return file;
    }
}
